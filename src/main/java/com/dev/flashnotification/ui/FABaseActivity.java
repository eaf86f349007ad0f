package com.dev.flashnotification.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dev.flashnotification.purchase.Premiumer;
import com.dev.flashnotification.purchase.PremiumerListener;
import com.google.android.gms.ads.AdView;

/**
 * Base of both screens. It binds the billing client with the screen as its listener, so the screen
 * hears whether ads are to be shown.
 */
public abstract class FABaseActivity extends AppCompatActivity implements PremiumerListener {
    /**
     * No screen creates an AdMob banner, so this stays null; the screens check it before use.
     */
    protected AdView mAdmob;
    protected Premiumer mPremiumer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPremiumer = new Premiumer(this, this);
        mPremiumer.bind();
    }

    @Override
    protected void onDestroy() {
        mPremiumer.unbind();
        super.onDestroy();
    }
}
