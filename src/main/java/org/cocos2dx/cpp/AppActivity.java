package org.cocos2dx.cpp;

/**
 * The game's activity as the cocos2d-x project template names it; the game's own activity extends it.
 */
public class AppActivity extends BaseGameActivity {
}
