/*
 * Declares an interface with no members in the model package.
 */
package com.galvafen.gamedata.model;

public interface SPConstant {
}
