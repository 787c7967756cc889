/*
 * Declares a welcome fragment with no behaviour beyond what its base class supplies.
 */
package com.galvafen.sdk.p.view.fragment;

import com.galvafen.sdk.p.view.GalvaFenBaseFragment;

public class GalvaFenWelcomeFragment extends GalvaFenBaseFragment {
}
