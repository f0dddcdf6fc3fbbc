/*
 * Collects a volunteer confirmation form: a name field, a mutually exclusive man/woman pair of
 * boxes, and two independent boxes. One shared listener switches on the box id and mirrors each
 * box's state into a boolean field. The complete button reads the name and, when it is empty,
 * shakes the field and shows a toast.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;

/**
 * 志愿者确认
 * 
 */
public class InfoPersonVolConfirmActivity extends BaseActivity{

	private Button completeButton;
	private EditText nameEdit;
	private CheckBox manBox,womanBox,cityBox,womenManagerBox;
	private Animation shakeAnim;
	private String name;
	private boolean manChecked ;
	private boolean womanChecked ;
	private boolean cityChecked ;
	private boolean womenManagerChecked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoperson_vol_confirm);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.vol_confirm_nametext);
		manBox = (CheckBox) findViewById(R.id.vol_confirm_man_cbx);
		womanBox = (CheckBox) findViewById(R.id.vol_confirm_woman_cbx);
		cityBox = (CheckBox) findViewById(R.id.vol_confirm_city_cbx);
		womenManagerBox = (CheckBox) findViewById(R.id.vol_women_manager_cbx);
		completeButton = (Button) findViewById(R.id.vol_confirm_completeButton);
		// The shake animation is loaded once and reused on every rejected submit.
		shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.vol_confirm_man_cbx:
					manChecked = isChecked;
					// Checking one gender box unchecks the other, and unchecking it checks the
					// other, so after the first change exactly one of the two is checked. The
					// setChecked call re-enters this listener for the other box only if that box's
					// state changes. The re-entered call then sets the first box to the state it
					// already has, so the chain stops after one step.
					womanChecked = !isChecked;
					womanBox.setChecked(isChecked ? false : true);
					break;
				case R.id.vol_confirm_woman_cbx:
					womanChecked = isChecked;
					manChecked = !isChecked;
					manBox.setChecked(isChecked ? false : true);
					break;
				
				case R.id.vol_confirm_city_cbx:
					// The city and women-manager boxes do not affect each other or the gender
					// pair.
					cityChecked = isChecked;
					break;
				case R.id.vol_women_manager_cbx:
					womenManagerChecked = isChecked;
					break;
				default:
					break;
				}
			}
		};
		// All four boxes share one listener, which tells them apart by view id.
		cityBox.setOnCheckedChangeListener(listener);
		womenManagerBox.setOnCheckedChangeListener(listener);
		manBox.setOnCheckedChangeListener(listener);
		womanBox.setOnCheckedChangeListener(listener);
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = nameEdit.getText().toString();
				if(name != null && !"".equals(name)){
					
				}else{
					// An empty name shakes the field and shows a long toast saying the name is
					// required.
					nameEdit.startAnimation(shakeAnim);
					Toast.makeText(InfoPersonVolConfirmActivity.this, "姓名不能为空", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	

}
