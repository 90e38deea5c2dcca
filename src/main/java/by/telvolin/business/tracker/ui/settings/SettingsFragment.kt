/*
 * Shows the app's settings screen from a preference XML resource and keeps several preference
 * summaries in step with the stored values. Positioning mode choices come from the view model's
 * loaded settings. Their entries are filled in when that list is clicked, and its summary is
 * refreshed when settings load or any shared preference changes. Error and message sounds are
 * chosen through the system ringtone picker. The picked URI is saved as a string under its key,
 * and the summary shows that ringtone's title. The change listener is active only between onResume
 * and onPause.
 */
package by.telvolin.business.tracker.ui.settings

import android.content.Intent
import android.content.SharedPreferences
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProvider
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import by.telvolin.business.tracker.Application
import by.telvolin.business.tracker.MainActivity
import by.telvolin.business.tracker.R
import javax.inject.Inject

class SettingsFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        /**
         * The keys are read from string resources the first time the companion is touched, so
         * Application.context must already be set by then or the !! throws.
         */
        private val context = Application.context!!
        val DEFAULT_SCREEN_PREF_KEY = context.getString(R.string.default_screen)
        val ERROR_SOUND_PREF_KEY = context.getString(R.string.error_sound)
        val IS_NOTIFICATION_SOUND_ENABLED = context.getString(R.string.notifications)
        val NOTIFICATION_SOUND = context.getString(R.string.message_sound)
        val BATTERY_OPTIMIZATION_PREF_KEY: String =
            context.getString(R.string.battery_optimization)
        val POSITIONING_MODE_PREF_KEY: String = context.getString(R.string.positioning_mode)
        val AUTO_TRACKING_PREF_KEY: String = context.getString(R.string.auto_tracking)
        val ACCELEROMETER_PREF_KEY: String = context.getString(R.string.accelerometer)
        /**
         * MESSAGE_SOUND_PREF_KEY reads the same resource as NOTIFICATION_SOUND, so both hold the
         * same key string.
         */
        val MESSAGE_SOUND_PREF_KEY: String = context.getString(R.string.message_sound)
        val VIBRATION_PREF_KEY: String = context.getString(R.string.vibration)
        val MINIMAL_APPLICATION_POWER: String = context.getString(R.string.minimal_application_power)
    }
    private lateinit var viewModel: SettingsViewModel
    @Inject
    lateinit var viewModelFactory: ViewModelProvider.Factory
    /**
     * The two request codes must differ, because onActivityResult tells the two picker results
     * apart only by this number.
     */
    private val REQUEST_CODE_MESSAGE_RINGTONE = 112
    private val REQUEST_CODE_ERROR_RINGTONE = 113

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The settingsBack button is looked up in the view the superclass inflates; if it is not
        // found, the safe calls skip the listener.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.findViewById<ImageButton>(R.id.settingsBack)?.setOnClickListener {
            (activity as MainActivity).navigator.back()
        }
        view?.setBackgroundColor(resources.getColor(android.R.color.white))

        // Injection has to happen before the next line, because viewModel is lateinit and is
        // created from the injected factory.
        injectDependencies()

        viewModel.loadSettings {}

        // The positioning summary is refreshed here and not in onCreatePreferences, because that
        // runs earlier, during onCreate, before viewModel is initialised, and it would throw.
        viewModel.settings.observe(viewLifecycleOwner, {
            updatePositioningModeSummary()
        })
        return view
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        Log.e("track1", sharedPreferences.toString())
        Log.e("track1", key.toString())
        // All three summaries are recomputed on any change; the key is only logged and never used
        // to pick one.
        updatePositioningModeSummary()
        updateErrorSoundSummary()
        updateMessageSoundSummary()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

        setPreferencesFromResource(R.xml.root_preferences, rootKey)


        updateErrorSoundSummary()
        updateMessageSoundSummary()
    }

    override fun onResume() {
        super.onResume()
        // Registration is paired with the unregister in onPause, so this fragment hears changes
        // only while it is resumed.
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Returning true for the three handled keys marks the click as consumed; any other key
        // falls through to the superclass.
        when (preference.key) {
            POSITIONING_MODE_PREF_KEY ->
                setPositioningModeEntries(preference as ListPreference)
            ERROR_SOUND_PREF_KEY ->
                Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
                    putExtra(
                        RingtoneManager.EXTRA_RINGTONE_TYPE,
                        RingtoneManager.TYPE_ALARM
                    )
                    putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
                    putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
                    putExtra(
                        RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                        android.provider.Settings.System.DEFAULT_ALARM_ALERT_URI
                    )
                    // An empty stored value becomes a null existing URI, so the picker opens with
                    // nothing preselected.
                    val soundValue = getErrorSoundPreferenceValue()
                    if (soundValue.isNullOrEmpty()) {
                        putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, null as Uri?)
                    } else {
                        putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(soundValue))
                    }
                    // The chosen sound arrives later in onActivityResult under
                    // REQUEST_CODE_ERROR_RINGTONE.
                    startActivityForResult(this, REQUEST_CODE_ERROR_RINGTONE)
                }
            MESSAGE_SOUND_PREF_KEY ->
                Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {
                    putExtra(
                        RingtoneManager.EXTRA_RINGTONE_TYPE,
                        RingtoneManager.TYPE_NOTIFICATION
                    )
                    putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)
                    putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true)
                    putExtra(
                        RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                        android.provider.Settings.System.DEFAULT_NOTIFICATION_URI
                    )
                    val soundValue = getMessageSoundPreferenceValue()
                    if (soundValue.isNullOrEmpty()) {
                        putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, null as Uri?)
                    } else {
                        putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(soundValue))
                    }
                    startActivityForResult(this, REQUEST_CODE_MESSAGE_RINGTONE)
                }
            else -> return super.onPreferenceTreeClick(preference)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked; only a null data intent skips saving. Choosing "silent"
        // yields a null picked URI, which is then stored as an empty string.
        if(requestCode == REQUEST_CODE_MESSAGE_RINGTONE && data != null) {
            val uri = data.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            setMessageSoundPreferenceValue(uri)
        }else if(requestCode == REQUEST_CODE_ERROR_RINGTONE && data != null) {
            val uri = data.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            setErrorSoundPreferenceValue(uri)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setPositioningModeEntries(preference: ListPreference) {
        // The stored value defaults to "0" and must parse as an Int, or toInt throws; posId is
        // only printed.
        val posModePreferenceValue = preferenceManager.sharedPreferences.getString(POSITIONING_MODE_PREF_KEY, "0")!!
        val posId = posModePreferenceValue.toInt()
        println(posId)

        // Entries and entry values are mapped from the same list in the same order, so entry i is
        // paired with value i. If the settings have not loaded, both become empty arrays.
        preference.entries = viewModel.settings.value?.positioningModes?.map{ mode -> mode.name }?.toTypedArray() ?: arrayOf()

        preference.entryValues = viewModel.settings.value?.positioningModes?.map{ mode -> mode.id.toString() }?.toTypedArray() ?: arrayOf()
    }

    private fun updatePositioningModeSummary() {
        val pref = findPreference<Preference>(POSITIONING_MODE_PREF_KEY)
        // The summary is set to the name of the mode whose id equals the stored value. For
        // example, with stored "3" and mode ids 0 and 1, there is no match and the summary becomes
        // null.
        pref?.summary = viewModel.settings.value?.positioningModes?.firstOrNull { mode ->
            mode.id == preferenceManager.sharedPreferences.getString(
                POSITIONING_MODE_PREF_KEY,
                "0"
            )!!.toInt()
        }?.name
    }

    /**
     * A missing key is returned as an empty string, the same as an explicitly cleared sound.
     */
    private fun getMessageSoundPreferenceValue(): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        return prefs.getString(MESSAGE_SOUND_PREF_KEY, null) ?: ""
    }

    private fun getErrorSoundPreferenceValue(): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        return prefs.getString(ERROR_SOUND_PREF_KEY, null) ?: ""
    }

    private fun setErrorSoundPreferenceValue(uri: Uri?) {
        PreferenceManager.getDefaultSharedPreferences(requireActivity()).edit()
            .putString(ERROR_SOUND_PREF_KEY, uri?.toString() ?: "").apply()
        updateErrorSoundSummary()
    }

    private fun setMessageSoundPreferenceValue(uri: Uri?) {
        PreferenceManager.getDefaultSharedPreferences(requireActivity()).edit()
            .putString(MESSAGE_SOUND_PREF_KEY, uri?.toString() ?: "").apply()
        updateMessageSoundSummary()
    }

    //Sets summary for error ringtone preference to ringtone name
    private fun updateErrorSoundSummary() {
        val soundValue = getErrorSoundPreferenceValue()
        // The stored string is parsed straight into a URI; an empty value gives an empty URI, and
        // the title is then taken from whatever RingtoneManager returns for it.
        val ringtone = RingtoneManager.getRingtone(requireActivity(), Uri.parse(soundValue))
        val pref = findPreference<Preference>(ERROR_SOUND_PREF_KEY)
        pref?.summary = ringtone.getTitle(requireActivity())
    }

    //Sets summary for message ringtone preference to ringtone name
    private fun updateMessageSoundSummary() {
        val soundValue = getMessageSoundPreferenceValue()
        // This mirrors updateErrorSoundSummary but reads the message sound key and writes that
        // preference's summary.
        val ringtone = RingtoneManager.getRingtone(requireActivity(), Uri.parse(soundValue))
        val pref = findPreference<Preference>(MESSAGE_SOUND_PREF_KEY)
        pref?.summary = ringtone.getTitle(requireActivity())
    }
    private fun injectDependencies() {
        Application.appComponent?.inject(this)
        // The provider is scoped to this fragment, so the same SettingsViewModel instance is
        // returned for this fragment while its ViewModelStore lives.
        viewModel = ViewModelProvider(this, viewModelFactory)[SettingsViewModel::class.java]
    }

}
