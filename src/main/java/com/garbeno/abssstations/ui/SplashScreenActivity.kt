package com.garbeno.abssstations.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.attrs.AppContainer
import app.attrs.Navigation
import util.NetworkUtils
import pt.abss.RadioKissFM.R

class SplashScreenActivity : AppCompatActivity() {

    private lateinit var viewModel: SplashViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        viewModel = ViewModelProvider(this, createViewModelFactory()).get(SplashViewModel::class.java)

        val liveData = viewModel.getLoaded()
        // Any emitted value opens the main screen. This includes a value already held when the
        // activity is recreated.
        liveData.observe(this) { openMain() }

        // The result is passed as refreshFromServer; when true, updateData also refreshes from the
        // server.
        val isOnline = NetworkUtils.isOnline(applicationContext)
        viewModel.updateData(applicationContext.assets, isOnline)
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // Same "abss" file that ARApplication uses for unique_id.
        val prefs = getSharedPreferences("abss", MODE_PRIVATE)
        return SplashViewModel.SplashViewModelFactory(AppContainer.radiosRepository(), prefs)
    }

    private fun openMain() {
        startActivity(Intent(applicationContext, Navigation.mainActivityClass()))
        // Finishing removes the splash, so back does not return to it.
        finishAfterTransition()
    }
}
