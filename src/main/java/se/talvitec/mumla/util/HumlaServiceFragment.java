/*
 * Fragment that registers with its host activity on attach and unregisters on detach. Each service
 * lookup asks the host again, so it sees whichever service is running at that moment.
 */
package se.talvitec.mumla.util;

import android.content.Context;

import androidx.fragment.app.Fragment;

import se.talvitec.mumla.service.IMumlaService;

/** A fragment that reaches the service through its {@link HumlaServiceProvider} activity. */
public class HumlaServiceFragment extends Fragment {
	private HumlaServiceProvider mServiceProvider;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement HumlaServiceProvider, or this cast throws ClassCastException.
		mServiceProvider = (HumlaServiceProvider) context;
		mServiceProvider.addServiceFragment(this);
	}

	@Override
	public void onDetach() {
		mServiceProvider.removeServiceFragment(this);
		super.onDetach();
	}

	public IMumlaService getService() {
		// Needs a prior onAttach; before the first attach the provider is null.
		return mServiceProvider.getService();
	}
}
