/*
 * Shows a grid of theme colors in a cancelable dialog and saves the tapped index as the app theme
 * color. launch removes any fragment already registered under the ColorDialogFragment tag before
 * showing a new one under it. The adapter draws each swatch from the first entry of a
 * themeColorArr row and shows a check mark on the row whose index equals
 * AppSetting.getThemeColor(). Tapping a different index saves it, dismisses the dialog and asks
 * MainActivity to recolor its title areas. The dialog's single button only closes it.
 */
package cn.com.pelrara.publicinspect.util.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.pelrara.publicinspect.MainActivity;
import cn.com.pelrara.publicinspect.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置默认的主题色
 */
public class ColorDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Swatch drawables keyed by the row index as a string, so each color resource is resolved once
	 * per dialog instance and reused when rows are rebound.
	 */
	private Map<String, ColorDrawable> drawableCache = new HashMap<>();

	public static ColorDialogFragment newInstance() {
		return new ColorDialogFragment();
	}

	public static void launch(FragmentActivity context) {
		Fragment picker = context.getSupportFragmentManager()
															.findFragmentByTag("ColorDialogFragment");
		if (picker != null) {
			context.getSupportFragmentManager().beginTransaction().remove(picker).commit();
		}
		ColorDialogFragment.newInstance().show(context.getSupportFragmentManager(), "ColorDialogFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setCancelable(true);
		View v = View.inflate(getActivity(), R.layout.ui_setting_colors_dialog, null);
		GridView gridView = (GridView) v.findViewById(R.id.grid);
		gridView.setAdapter(new ColorAdapter());
		gridView.setOnItemClickListener(this);
		gridView.setOnItemClickListener(this);

		return new AlertDialog.Builder(getActivity()).setView(v).setPositiveButton("取消", null).create();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
		// Tapping the color already in use only closes the dialog; nothing is saved or recolored.
		if (index == AppSetting.getThemeColor()) {
			dismiss();
		} else {
			// The grid position itself is the stored theme value, so the order of themeColorArr
			// defines what each saved number means.
			AppSetting.setThemeColor(index);
			dismiss();
			((MainActivity) getActivity()).setTitleBackgroundColor();
			((MainActivity) getActivity()).setMoreTitleColor();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
		return false;
	}

	class ColorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return ThemeUtils.themeColorArr.length;
		}

		@Override
		public Object getItem(int i) {
			return ThemeUtils.themeColorArr[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (null == view) {
				view = View.inflate(getActivity(), R.layout.item_color, null);
			}
			// Only the first entry of each row is used for the swatch color.
			if (!drawableCache.containsKey(String.valueOf(i))) {
				drawableCache.put(String.valueOf(i), new ColorDrawable(
						getResources().getColor(ThemeUtils.themeColorArr[i][0])));
			}
			((ImageView) view.findViewById(R.id.imageColor)).setImageDrawable(drawableCache.get(String.valueOf(i)));
			ImageView image = (ImageView) view.findViewById(R.id.imageSelected);
			// This is re-evaluated on every bind, so a recycled view shows the check mark only
			// when it displays the current color.
			if (AppSetting.getThemeColor() == i) {
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
