/*
 * Lets the user pick two volunteer types with checkboxes and sends the choice to the server.
 * onCreate finds the views and attaches listeners before loadVolunteerInfo reads the local
 * personal record and presets each box from its volunteer info map. Because the listeners are
 * already attached, they record those initial states in cityManagerChecked and
 * womenFederationChecked. The complete button encodes the two flags into personInfo's volTypes and
 * runs UpdateVoluntterInfo. That task sends personInfo in the background and, on a non-null reply,
 * saves it locally and closes the screen.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;

import com.tencent.mm.sdk.platformtools.Log;

import java.util.HashMap;

/**
 * @类说明：我要当志愿者设置页面
 */
public class VolunteerSetActvity extends BaseActivity implements View.OnClickListener{
	
	private Button backButton;
	private Button completeButton;
	
	private CheckBox cityManagerBox;
	private CheckBox womenFederationBox;

	/**
	 * Each flag mirrors one box's checked state; only the change listener writes it, so it stays
	 * false until that box becomes checked.
	 */
	private boolean cityManagerChecked;
	private boolean womenFederationChecked;

	/**
	 * Record loaded in loadVolunteerInfo; submitVolunteerSet edits it, and the update task both
	 * sends and saves this same object.
	 */
	private InfoPersonalBO personInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infopersonal_set_volunteer);
		// initViews must come first, because the listeners it installs are what copy the preset
		// checks from loadVolunteerInfo into the two flags.
		initViews();
		loadVolunteerInfo();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.info_person_backButton);
		completeButton = (Button) findViewById(R.id.info_person_completeButton);
		cityManagerBox = (CheckBox) findViewById(R.id.cbxVolCityManager);
		womenFederationBox = (CheckBox) findViewById(R.id.cbxVolWomenFederation);
		
		//监听
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				switch (buttonView.getId()) {
				case R.id.cbxVolCityManager:
					cityManagerChecked = isChecked;
					break;
				case R.id.cbxVolWomenFederation:
					womenFederationChecked = isChecked;
					break;
				}
			}
		};
		cityManagerBox.setOnCheckedChangeListener(checkListener);
		womenFederationBox.setOnCheckedChangeListener(checkListener);

		backButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
	}
	
	/**
	 * 加载个人信息，设置checkBox初始值
	 */
	private void loadVolunteerInfo() {
		personInfo = new InfoPersonalDAO().queryCurinfoPersonal();
		// The map is keyed by volunteer type: whether a value is present decides the check, and
		// what the value is decides whether the box can be changed.
		HashMap<String, String> volInfoMap = personInfo.getVolInfoMap();
		
		cityManagerBox.setEnabled(isVolTypeEnabled(volInfoMap,InfoPersonalBO.VOLTYPE_CITYMANAGER));
		womenFederationBox.setEnabled(isVolTypeEnabled(volInfoMap,InfoPersonalBO.VOLTYPE_WOMENFEDERATION));
		
		String city=volInfoMap.get(InfoPersonalBO.VOLTYPE_CITYMANAGER);
		// A non-empty value checks the box, and setChecked fires the listener, so the matching
		// flag becomes true; a null or empty value leaves the box unchecked.
		if(city!=null && !"".equals(city)){
			cityManagerBox.setChecked(true);
		}
		String womenFederation = volInfoMap.get(InfoPersonalBO.VOLTYPE_WOMENFEDERATION);
		if(womenFederation!=null && !"".equals(womenFederation)){
			womenFederationBox.setChecked(true);
		}
		
	}
	
	private boolean isVolTypeEnabled(HashMap<String, String> volInfoMap,String volType){
		//只有状态为2的不可编辑
		String value = volInfoMap.get(volType);
		// A missing type stays editable: null gives true, "2" gives false and "1" gives true.
		if(value==null)
			return true;
		
		if("2".equals(value))
			return false;
		
		return true;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_person_backButton:
			finish();
			break;
		case R.id.info_person_completeButton:
			submitVolunteerSet();
			break;
		}
	}
	
	/**
	 * 提交
	 */
	private void submitVolunteerSet() {
		// The flags map to "1" for the city manager box only, "2" for the women federation box
		// only and "1,2" for both; with neither checked, volTypes is left as loaded.
		if(cityManagerChecked&&!womenFederationChecked){
			personInfo.setVolTypes("1");
		}else if(!cityManagerChecked&&womenFederationChecked){
			personInfo.setVolTypes("2");
		}else if(cityManagerChecked&&womenFederationChecked){
			personInfo.setVolTypes("1,2");
		}
		
		// Passing this activity lets the task show toasts and finish the screen.
		new UpdateVoluntterInfo(this).execute();
	}
	
	 public class UpdateVoluntterInfo extends AsyncTask<Object, Object, String>

	    {
	        private ProgressDialog progressDialog;
	        private Activity activity;

	        public UpdateVoluntterInfo(Activity activity)
	        {
	            this.activity = activity;
	        }

	        protected void onPreExecute()
	        {
	            // An indeterminate dialog with the wait title; it is cancelable so the user can
	            // abort the send.
	            progressDialog = ProgressDialog.show(VolunteerSetActvity.this, activity.getText(R.string.title_wait).toString(), "正在发送...", true);
	            progressDialog.setCancelable(true);
	            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	            {
	                public void onCancel(DialogInterface dialog)
	                {
	                    // Only a task that is still running is cancelled, and only then is the
	                    // cancellation toast shown.
	                    if (!isCancelled() && getStatus() != Status.FINISHED)
	                    {
	                        cancel(true);
	                        Toast.makeText(activity, "已取消修改", Toast.LENGTH_SHORT).show();
	                    }
	                }
	            });
	            super.onPreExecute();
	        }

	        protected String doInBackground(Object... arg0)
	        {
	            // This runs off the UI thread, and any non-null string it returns counts as
	            // success in onPostExecute.
	            return InfoPersonalDAO.setNewUserToServer(personInfo);
	        }

	        protected void onPostExecute(String result)
	        {
	            try
	            {
	                // Dismissal is guarded because the dialog may already be gone; a failure there
	                // is only logged.
	                if(progressDialog!=null) progressDialog.dismiss();
	            }
	            catch (Exception e)
	            {
	                Log.w("UpdatePOIComment", e.getMessage());
	            }
	            if (result != null)
	            {
	                Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
	                // The local record is saved only after the server has accepted it, so a failed
	                // send leaves stored data unchanged and the screen stays open for another try.
	                new InfoPersonalDAO().saveInfoPerson(personInfo);
	                activity.finish();
	            }
	            else
	            {
	                Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT).show();
	            }

	            super.onPostExecute(result);
	        }
	    }
	
}
