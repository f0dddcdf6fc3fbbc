/*
 * Builds a screen whose only control is a back button. onCreate inflates the layout once, wires
 * the button to pop the main activity's back stack and sets its label, and onCreateView hands back
 * that same view.
 */
package cn.com.pelrara.publicinspect.util.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.pelrara.publicinspect.BaseFragment;
import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;

public class AboutFragment extends BaseFragment{

	private ViewGroup rootView;

	@Override
	public ViewGroup onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated here rather than in onCreateView, so it already exists when
		// onCreateView returns it. The null parent means no container layout params are applied.
		rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.aboutfragment, null);
		Button backButton = (Button) rootView.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getMainActivity().popBackStack();
			}
		});
		String title = "关于";
		// The button label comes from the name on the object that addBackButton returns, not
		// directly from title.
		MainActivity.BackButtonBO backButtonBO = getMainActivity().addBackButton(new MainActivity.BackButtonBO(title, null));
		backButton.setText(backButtonBO.name);
	}

}
