// Small replacement for the support PreferenceFragment library (android.support.v4.preference): a
// support Fragment that inflates preferences from XML into a ListView; they are saved to the default
// SharedPreferences. The framework's PreferenceManager constructor and inflateFromResource are not in
// the public SDK, so they are reached by reflection.
package android.support.v4.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PreferenceFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (preferenceScreen != null) {
            preferenceScreen.bind(listView);
        }
    }

    @Override
    public void onDestroyView() {
        listView = null;
        super.onDestroyView();
    }

    /**
     * Unlike the library, which binds the list again when a screen is set after the view exists,
     * this stub binds only in onViewCreated, so preferences added later are not shown.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        try {
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            preferenceScreen = (PreferenceScreen) inflate.invoke(preferenceManager, getActivity(), preferencesResId, preferenceScreen);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Preference findPreference(CharSequence key) {
        return preferenceScreen == null ? null : preferenceScreen.findPreference(key);
    }
}
