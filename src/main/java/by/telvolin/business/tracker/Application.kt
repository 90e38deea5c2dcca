/*
 * Prepares the process at start: loads ThreeTen time-zone data, stores the Application statically
 * and builds the Dagger graph that callers read from appComponent.
 */
package by.telvolin.business.tracker

import android.content.Context

import by.telvolin.business.tracker.dagger.AppComponent
import by.telvolin.business.tracker.dagger.DaggerAppComponent

import com.jakewharton.threetenabp.AndroidThreeTen

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        AndroidThreeTen.init(this)
        // Set before buildDagger, which casts this field to Application.
        context = this
        buildDagger()
    }

    companion object {
        var context: Context? = null

        var appComponent: AppComponent? = null

        fun buildDagger() {
            val builder = DaggerAppComponent.builder()
            appComponent = builder.application(context as android.app.Application).build()
        }
    }
}
