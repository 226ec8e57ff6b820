/*
 * Delays a reload of the home fragment's collections: once started, it waits out millisInFuture
 * and then calls parent.loadAnimalCollections.
 */
package com.welmevan.animal.collections.fragment;

import android.os.CountDownTimer;

/**
 * Ignores ticks. When time runs out it asks parent to reload the collections keyed
 * "animalringtone".
 */
class CollectionLoadTimer extends CountDownTimer {
    final HomeFragment parent;

    CollectionLoadTimer(HomeFragment parent, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.parent = parent;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        // Called once per start(), after the full duration; calling cancel() before then prevents
        // it.
        parent.loadAnimalCollections();
    }
}
