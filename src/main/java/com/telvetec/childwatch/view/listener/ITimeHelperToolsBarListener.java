package com.telvetec.childwatch.view.listener;

/**
 * The day-track toolbar's buttons.
 */
public interface ITimeHelperToolsBarListener {
    void onGoSchool();

    void onGoHome();
}
