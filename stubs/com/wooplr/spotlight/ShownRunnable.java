package com.wooplr.spotlight;

/** Part of the SpotlightView stand-in: marks the overlay shown once its texts have faded in. */
final class ShownRunnable implements Runnable {

    private final SpotlightView view;

    ShownRunnable(SpotlightView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.shown = true;
    }
}
