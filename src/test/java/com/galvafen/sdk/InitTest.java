/*
 * Starts the demo game and expects its label to show init code 1, the answer that comes after the
 * config step; the label doubles as the failure message.
 */
package com.galvafen.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import demo.MainActivity;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initAnswersSuccessAfterConfig() {
        MainActivity game = TestEnv.startGame();
        assertTrue(TestEnv.label(game), TestEnv.label(game).contains("初始化结果: code=1"));
    }
}
