/*
 * Lets the user pick a district, street and community from three chained spinners filled by
 * EventTypeDAO, then sends the chosen IDs to the server. Each spinner's selection listener loads
 * the next spinner's list and writes its own ID into user. The district adapter is set last, after
 * all listeners are attached, and that is what starts the chain. An optional "community" extra of
 * the form district-street-community preselects matching rows. The query button passes the three
 * IDs to updateCommunity, which submits them in an AsyncTask and saves them locally when the
 * server reports success.
 */
package cn.com.pelrara.publicinspect.infopersonal;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.home.UserBO;
import cn.com.pelrara.publicinspect.util.eventtype.EventTypeDAO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 隶属社区选择界面
 */
public class CommunityQueryActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText humanNameEdit;
	private Spinner districtSpinner;
	private Spinner streetSpinner;
	private Spinner communitySpinner;

	private Button backButton;
	private Button queryButton;

	/**
	 * Holds the "community" extra split on "-": "A-B-C" gives index 0 for the district, 1 for the
	 * street and 2 for the community. It stays null when the extra is missing, empty or has no
	 * dash.
	 */
	private String communityParts[];
	private String community;
	private String source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.query_community);
		Intent intent = this.getIntent();
		if (intent != null) {
			// Only whether "from" is present matters here: any non-null value hides the name field
			// in initViews.
			source = intent.getStringExtra("from");
			community = intent.getStringExtra("community");
			if (community != null && !"".equalsIgnoreCase(community)
					&& community.contains("-")) {
				communityParts = community.trim().split("-");
			}
		}
		// initViews must run first, because initSpinners attaches listeners to the spinners it
		// finds.
		initViews();
		initSpinners();
	}

	private void initViews() {
		humanNameEdit = (EditText) this.findViewById(R.id.query_humanName);
		districtSpinner = (Spinner) this.findViewById(R.id.query_districtID);
		streetSpinner = (Spinner) this.findViewById(R.id.query_streetID);
		communitySpinner = (Spinner) this.findViewById(R.id.query_communityID);

		if (source != null) {
			humanNameEdit.setVisibility(View.GONE);
		}

		backButton = (Button) this.findViewById(R.id.gegequn_title_back);
		queryButton = (Button) this.findViewById(R.id.gegequn_btn);
		queryButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	private void initSpinners() {
		final EventTypeDAO dao = new EventTypeDAO();

		HashMap<String, String> tempMap = new HashMap<String, String>();
		tempMap.put("ID", "-1");
		tempMap.put("Name", "");
		districtSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// The selected item is the row map from the adapter's list, with "ID" and
						// "Name" keys.
						HashMap<String, String> district = (HashMap<String, String>) districtSpinner
								.getSelectedItem();
						if (district == null) {
							// -1 marks the district as not chosen, and the submit check rejects
							// it.
							user.setDistrictID(-1);
							streetSpinner.setAdapter(null);
							communitySpinner.setAdapter(null);
						} else {
							ArrayList<HashMap<String, String>> list = dao
									.getStreetList(district.get("ID"));
							SimpleAdapter adapter = new SimpleAdapter(
									CommunityQueryActivity.this, list,
									R.layout.simple_spinner_item,
									new String[] { "Name" },
									new int[] { android.R.id.text1 });
							adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
							streetSpinner.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// A row is preselected if any of its values equals the street part, so
							// either its ID or its Name can match. The loop does not stop at the
							// first match, so the last matching row wins.
							if (communityParts != null) {
								for (int i = 0; i < list.size(); i++) {
									if (list.get(i).containsValue(
											communityParts[1])) {
										streetSpinner.setSelection(i, true);
									}
								}
							}
							// A non-numeric ID is ignored, which leaves the earlier district ID in
							// user.
							try {
								user.setDistrictID(Integer.parseInt(district
										.get("ID")));
							} catch (Exception ex) {

							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						streetSpinner.setAdapter(null);
						communitySpinner.setAdapter(null);
					}
				});
		streetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> street = (HashMap<String, String>) streetSpinner
						.getSelectedItem();
				if (street == null) {
					user.setStreetID(-1);
					communitySpinner.setAdapter(null);
				} else {
					// The community list needs both the district ID that the district listener
					// stored in user and the selected street's ID.
					ArrayList<HashMap<String, String>> list = dao
							.getCommunityList("" + user.getDistrictID(),
									street.get("ID"));
					SimpleAdapter adapter = new SimpleAdapter(
							CommunityQueryActivity.this, list,
							R.layout.simple_spinner_item,
							new String[] { "Name" },
							new int[] { android.R.id.text1 });
					adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
					communitySpinner.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					// The community is preselected in the same way, with the third part of the
					// extra.
					if (communityParts != null) {
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).containsValue(communityParts[2])) {
								communitySpinner.setSelection(i, true);
							}
						}
					}
					try {
						user.setStreetID(Integer.parseInt(street.get("ID")));
					} catch (Exception ex) {

					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				communitySpinner.setAdapter(null);
			}
		});
		communitySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						HashMap<String, String> community = (HashMap<String, String>) communitySpinner
								.getSelectedItem();
						if (community == null) {
							user.setCommunityID(-1);
						} else
							user.setCommunityID(Integer.parseInt(community
									.get("ID")));
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						user.setCommunityID(-1);
					}
				});
		// The list is filled only when no adapter exists yet. Setting the adapter lets the
		// district listener cascade into the street and community spinners.
		if (districtSpinner.getAdapter() == null) {
			ArrayList<HashMap<String, String>> list = dao.getDistrictList();
			SimpleAdapter adapter = new SimpleAdapter(
					CommunityQueryActivity.this, list,
					R.layout.simple_spinner_item, new String[] { "Name" },
					new int[] { android.R.id.text1 });
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
			districtSpinner.setAdapter(adapter);
			// Preselecting the district makes its listener load the streets, which in turn lead to
			// the preselected street and community.
			if (communityParts != null) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).containsValue(communityParts[0])) {
						districtSpinner.setSelection(i, true);
					}
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The hardware back key returns RESULT_OK before finishing. The title back button in
		// onClick finishes without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gegequn_title_back:
			finish();
			break;
		case R.id.gegequn_btn:
			updateCommunity();
			break;
		default:
			break;
		}
	}

	/**
	 * The task is kept in a field so that the progress dialog's cancel listener can reach it.
	 */
	private AsyncTask<Void, Void, String> updateTask;
	/**
	 * The spinner listeners fill in this object. The submit check treats 0 and -1, written when
	 * a spinner has no selection, as not chosen.
	 */
	private UserBO user = new UserBO();

	/**
	 * 更新社区信息
	 */
	private void updateCommunity() {
		updateTask = new AsyncTask<Void, Void, String>() {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(CommunityQueryActivity.this);
				progressDialog.setMessage("\u8bf7\u7a0d\u5019...");
				// Cancelling the dialog cancels the task. AsyncTask then skips onPostExecute, so
				// showResult does not run and the activity stays open.
				progressDialog.setCancelable(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						updateTask.cancel(true);
					}
				});
				progressDialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				return submitCommunity(params);
			}

			@Override
			protected void onPostExecute(String result) {
				showResult(result);
			}

			// Runs off the UI thread. It loads the current person, copies the three chosen IDs
			// onto it and returns the server's reply string unchanged.
			protected String submitCommunity(Void... params) {
				InfoPersonalDAO infoPersonalDAO = new InfoPersonalDAO();
				InfoPersonalBO curPerson = InfoPersonalDAO
						.queryCurinfoPersonal();
				curPerson.setDistrictID(user.getDistrictID());
				curPerson.setStreetID(user.getStreetID());
				curPerson.setCommunityID(user.getCommunityID());
				String result = InfoPersonalDAO
						.setCommunityInfoToServer(curPerson);
				return result;
			}

			protected void showResult(String result) {
				progressDialog.dismiss();
				// The reply is mapped to a message: null or any unknown code gives the failure
				// message, "0" gives success plus a local save, and "1" gives a separate message.
				if (result == null) {
					Toast.makeText(CommunityQueryActivity.this, "\u66f4\u65b0\u793e\u533a\u4fe1\u606f\u5931\u8d25",
							Toast.LENGTH_SHORT).show();
				} else if ("0".equals(result)) {
					Toast.makeText(CommunityQueryActivity.this, "\u66f4\u65b0\u793e\u533a\u4fe1\u606f\u6210\u529f",
							Toast.LENGTH_SHORT).show();
					// The current person is loaded again and saved with the new IDs, so the local
					// copy matches what the server accepted.
					InfoPersonalDAO infoPersonalDAO = new InfoPersonalDAO();
					InfoPersonalBO curPerson = InfoPersonalDAO
							.queryCurinfoPersonal();
					curPerson.setDistrictID(user.getDistrictID());
					curPerson.setStreetID(user.getStreetID());
					curPerson.setCommunityID(user.getCommunityID());
					InfoPersonalDAO infoPersonalDao = new InfoPersonalDAO();
					infoPersonalDao.saveInfoPerson(curPerson);

				} else if ("1".equals(result)) {
					Toast.makeText(CommunityQueryActivity.this, "\u7528\u6237\u4e0d\u5b58\u5728",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CommunityQueryActivity.this, "\u66f4\u65b0\u793e\u533a\u4fe1\u606f\u5931\u8d25",
							Toast.LENGTH_SHORT).show();
				}
				// The activity closes whatever the outcome was.
				CommunityQueryActivity.this.finish();
			}
		};
		// Submission is blocked while any of the three IDs is still 0 or -1.
		if (user.getDistrictID() <= 0 || user.getStreetID() <= 0
				|| user.getCommunityID() <= 0) {
			Toast.makeText(this, "\u793e\u533a\u672a\u9009\u62e9\u5b8c\u5168", Toast.LENGTH_SHORT).show();
		} else {
			updateTask.execute();
		}
	}
}
