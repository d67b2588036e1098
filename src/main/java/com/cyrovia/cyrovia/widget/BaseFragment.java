/*
 * Defers work that needs the host activity until the fragment is attached. getAvailableActivity
 * runs the listener at once when an activity exists; otherwise it parks the listener in a field.
 * Whichever onAttach overload runs next then hands the listener the activity and clears the field.
 */
package com.cyrovia.cyrovia.widget;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseFragment extends Fragment {

    private IActivityEnabledListener aeListener;

    /**
     * Only one pending listener is kept, so a second call before attachment replaces the first,
     * and the first never runs.
     */
    protected void getAvailableActivity(final IActivityEnabledListener aeListener) {
        if (getActivity() == null) {
            this.aeListener = aeListener;
        } else {
            aeListener.onActivityEnabled(getActivity());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (aeListener != null) {
            // The cast requires the host to be a FragmentActivity. Both overloads can run for a
            // single attach, and clearing the field here keeps the listener from firing twice.
            aeListener.onActivityEnabled((FragmentActivity) activity);
            aeListener = null;
        }
    }

    protected void invokeCallback() {
        if (callbackFromFragment != null) {
            // The notification always carries a null payload.
            callbackFromFragment.fragmentHasSomethingForYou(null);
        }
    }

    private CallbackFromFragment callbackFromFragment;

    public interface CallbackFromFragment {
        public void fragmentHasSomethingForYou(Object obj);

    }

    public interface IActivityEnabledListener {
        public abstract void onActivityEnabled(FragmentActivity activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (aeListener != null) {
            aeListener.onActivityEnabled((FragmentActivity) context);
            aeListener = null;
        }

    }
}
