package com.dranebex.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts the SDK's navigation graph; the screens read what the host asked for from its intent.
 */
class KusActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing else is set up here; the screens read the intent themselves.
        setContentView(R.layout.kus_activity)
    }
}
