package com.selmerix.view;

import java.util.ArrayList;

/**
 * Splits a move into decelerating animation frames.
 */
public final class AnimationSteps {

    private AnimationSteps() {
    }

    /** 50 cumulative offsets, largest increments first; the last one is the whole distance. */
    public static ArrayList divide(int distance, int count) {
        return RecipientInputView.buildSmoothedSteps(distance, count);
    }
}
