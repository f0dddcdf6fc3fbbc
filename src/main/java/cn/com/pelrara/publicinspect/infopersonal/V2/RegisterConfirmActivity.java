/*
 * Edits a volunteer's personal profile on one form and hands the updated record to an asynchronous
 * sender task. onCreate loads the current record, binds the widgets, fills them in edit mode and,
 * only for city code 153, starts loading the dictionaries behind the single-choice dialogs:
 * service items, service intents, regions, nations, political statuses and job types. Each
 * dictionary loader reuses a serialized cache file when its stored day-of-month stamp equals
 * today's. Otherwise it queries the server in an AsyncTask, shows the record's current value on
 * its button and archives the list again. Dialog picks are kept in selected* fields and the
 * volunteer-type status map, and submit copies them, with the text fields, into the shared
 * personInfo before it checks the nickname and sends.
 */
package cn.com.pelrara.publicinspect.infopersonal.V2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.BaseBO;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalBO;
import cn.com.pelrara.publicinspect.infopersonal.InfoPersonalDAO;
import cn.com.pelrara.publicinspect.tasks.ExecSqlDAO;
import cn.com.pelrara.publicinspect.util.Archiver;
import cn.com.pelrara.publicinspect.util.TypeConvert;
import cn.com.pelrara.publicinspect.util.config.SysConfig;
import cn.com.pelrara.publicinspect.util.constance.Directory;
import cn.com.pelrara.publicinspect.util.eventtype.EventTypeDAO;
import cn.com.pelrara.publicinspect.util.sharedpref.SharedPrefTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in fields because dialog callbacks and async tasks write it while submit
 * reads it later, all on the UI thread.
 */
public class RegisterConfirmActivity extends BaseActivity

	{
		private static String logTag = "[RegisterConfirmActivity]";
		private EditText nicknameEdit;
		private EditText nameEdit;
		private EditText idEdit;
		private EditText birthEdit;
		private EditText addressEdit;
		private EditText companyEdit;
		private Button   jobButton;
		private EditText emailEdit;
		private EditText postCodeEdit;
		private TextView titleView;
		private Button backButton;
		private Button genderButton;
		private Button nationButton;
		private Button partyButton;
		private Button typeButton;
		private Button serviceButton;
		private Button serviceIntentButton;
		private Button regionButton;
		private Button streetButton;
		private Button communityButton;
		private Button doneButton;
		private View.OnClickListener clickListener;
		/**
		 * Positions 0 and 1 are the gender dialog's choices. The chosen text goes onto
		 * genderButton, and submit reads it back from there as the stored sex.
		 */
		private String[] genderNames = { "男", "女" };
		
		/**
		 * Set only by the nation and political dialogs. When one is still null at submit, the
		 * record's existing ID is left as it was.
		 */
		private NationBO selectedNation;
		private PoliticalBO selectedPolitical;

		/**
		 * The subset of serviceItems whose group ID matches the volunteer types, rebuilt on each
		 * service-button click. Dialog positions index into this list, not serviceItems, so it
		 * must stay parallel with serviceItemNames.
		 */
		private ArrayList<RegisterServiceBO> filteredServiceItems;
		private ArrayList<RegisterServiceBO> serviceItems;
		/**
		 * The loaders replace this list, but the service click handler clears it and refills it
		 * with the filtered names only, so its contents depend on which path ran last.
		 */
		private ArrayList<String> serviceItemNames = new ArrayList<String>();
		private ArrayList<RegisterServicePeopleBO> serviceIntents;
		private ArrayList<String> serviceIntentNames = new ArrayList<String>();
		private RegisterServiceBO selectedServiceItem = null;
		private RegisterServicePeopleBO selectedServiceIntent = null;
		private ArrayList<EducationBO> educations = new ArrayList<EducationBO>();
		private ArrayList<String> educationNames = new ArrayList<String>();
		private ArrayList<NationBO> nations = new ArrayList<NationBO>();
		private ArrayList<String> nationNames = new ArrayList<String>();
		private ArrayList<PoliticalBO> politicals = new ArrayList<PoliticalBO>();
		private ArrayList<String> politicalNames = new ArrayList<String>();
		private RegionBO selectedRegion = null;
		private StreetBO selectedStreet = null;
		private CommunityBO selectedCommunity = null;
		/**
		 * Set true once a list is in memory and valid. The political, nation, service-item and
		 * service-intent handlers treat a false flag like missing data: they call the loader again
		 * instead of opening the dialog.
		 */
		private boolean serviceItemsLoaded = false;
		private boolean serviceIntentsLoaded = false;
		private boolean educationsLoaded = false;
		private boolean nationsLoaded = false;
		private boolean politicalLoaded = false;
		private boolean jobTypesLoaded = false;
		/**
		 * Each task is created at most once per activity. A non-null reference blocks any later
		 * fetch, so further loader calls that miss the cache start no new query.
		 */
		private AsyncTask<Object, Object, Object> serviceItemsTask;
		private AsyncTask<Object, Object, Object> serviceIntentsTask;
		private AsyncTask<Object, Object, Object> nationsTask;
		private AsyncTask<Object, Object, Object> politicalTask;
		private AsyncTask<Object, Object, Object> jobTypesTask;
		private ArrayList<BaseBO> jobTypes = new ArrayList<BaseBO>();
		private ArrayList<String> jobTypeNames = new ArrayList<String>();

		/**
		 * Holds the most recent sender task. A new one is assigned on every submit that passes the
		 * nickname check.
		 */
		private MySendPersonDataAsyncTask sendPersonDataTask;
		/**
		 * The current profile record from InfoPersonalDAO. The job dialog and submit change this
		 * instance in place, and the sender task receives the same object.
		 */
		private InfoPersonalBO personInfo;
		/**
		 * Read from the "pagetype" intent extra. Only the value 1 makes fillPersonInfo fill the
		 * form, and the value is passed on to the sender task.
		 */
		private int pageType = 0;          //1 为编辑信息
		
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			
			// Must be read before fillPersonInfo, which checks it to decide whether to fill the
			// form.
			pageType = this.getIntent().getIntExtra("pagetype", 0);
			setContentView(R.layout.volunteer_register);
			// Must be loaded before initViews and fillPersonInfo, because the listeners and fill
			// code dereference it.
			personInfo = InfoPersonalDAO.queryCurinfoPersonal();
			this.initViews();
			this.fillPersonInfo();
			// Runs after fillPersonInfo, so the select* calls in the loaders can replace the raw
			// nation and political IDs put on those buttons with display names.
			if (SysConfig.getNowcitycode().equals("153"))		//仅城市代码153加载字典
			{
				this.loadDictionaries();
			}
		}

		
		/**
		 * Hides the rows used only by city 153, binds every widget, and sends all their clicks
		 * through one listener that switches on the view ID.
		 */
		private void initViews()
		{
			//非153城市隐藏以下字段
			if (!SysConfig.getNowcitycode().equals("153"))
			{
				// The nickname, gender and post-code rows are not in this list, so those fields
				// show for every city.
				View rl1 = findViewById(R.id.volregister_id_rl);
				rl1.setVisibility(View.GONE);
				View rl2 = findViewById(R.id.volregister_name_rl);
				rl2.setVisibility(View.GONE);
				View rl3 = findViewById(R.id.volregister_type_rl);
				rl3.setVisibility(View.GONE);
				View rl4 = findViewById(R.id.volregister_party_rl);
				rl4.setVisibility(View.GONE);
				View rl5 = findViewById(R.id.volregister_region_rl);
				rl5.setVisibility(View.GONE);
				View rl6 = findViewById(R.id.volregister_street_rl);
				rl6.setVisibility(View.GONE);
				View rl7 = findViewById(R.id.volregister_community_rl);
				rl7.setVisibility(View.GONE);
				View rl8 = findViewById(R.id.volregister_birth_rl);
				rl8.setVisibility(View.GONE);
				View rl9 = findViewById(R.id.volregister_address_rl);
				rl9.setVisibility(View.GONE);
				View rl10 = findViewById(R.id.volregister_job_rl);
				rl10.setVisibility(View.GONE);
				View rl11 = findViewById(R.id.volregister_company_rl);
				rl11.setVisibility(View.GONE);
				View rl12 = findViewById(R.id.volregister_email_rl);
				rl12.setVisibility(View.GONE);
				View rl13 = findViewById(R.id.volregister_nation_rl);
				rl13.setVisibility(View.GONE);

				View rl15 = findViewById(R.id.volregister_service_rl);
				rl15.setVisibility(View.GONE);
				View rl16 = findViewById(R.id.volregister_service_people_rl);
				rl16.setVisibility(View.GONE);
			}
			
			// The lookups run after hiding. Hidden rows still exist in the layout, so binding and
			// listeners work the same in every city.
			titleView = (TextView) findViewById(R.id.volregister_title);
			backButton = (Button) findViewById(R.id.volregister_back);
			nicknameEdit = (EditText) findViewById(R.id.volregister__nickname_edit);
			nameEdit = (EditText) findViewById(R.id.volregister__name_edit);
			idEdit = (EditText) findViewById(R.id.volregister__id_edit);
			birthEdit = (EditText) findViewById(R.id.volregister__birth_edit);
			addressEdit = (EditText) findViewById(R.id.volregister__address_edit);
			companyEdit = (EditText) findViewById(R.id.volregister__company_edit);
			jobButton = (Button) findViewById(R.id.volregister__job_edit);
			emailEdit = (EditText) findViewById(R.id.volregister__email_edit);
			postCodeEdit = (EditText) findViewById(R.id.volregister__code_edit);
			genderButton = (Button) findViewById(R.id.volregister__gender_btn);
			nationButton = (Button) findViewById(R.id.volregister__nation_btn);
			partyButton = (Button) findViewById(R.id.volregister__party_btn);
			typeButton = (Button) findViewById(R.id.volregister__type_btn);
			serviceButton = (Button) findViewById(R.id.volregister__service_btn);
			serviceIntentButton = (Button) findViewById(R.id.volregister__service_people_btn);
			regionButton = (Button) findViewById(R.id.volregister__region_btn);
			streetButton = (Button) findViewById(R.id.volregister__street_btn);
			communityButton = (Button) findViewById(R.id.volregister__community_btn);
			doneButton = (Button) findViewById(R.id.v2_vol_register_done);
			
			// Each case either opens a single-choice dialog over a name list or, when that list is
			// empty or not loaded, shows a toast and starts loading it. The user then has to tap
			// again.
			this.clickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						switch (v.getId())
						{
							case R.id.volregister_back:
								finish();
								break;
							
							case R.id.volregister__gender_btn:
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(RegisterConfirmActivity.this);
								builder.setTitle("请选择性别");
								int index = 0;
								// Preselects the second entry only when the record's sex equals
								// it. A null or any other value preselects the first.
								if (personInfo.getSex() != null && "女".equals(personInfo.getSex()))
								{
									index = 1;
								}
								builder.setSingleChoiceItems(genderNames, index,
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												// Only the button text changes here. personInfo gets
												// the value when submit reads the button.
												genderButton.setText(genderNames[which]);
												dialog.dismiss();
											}
										}).setNegativeButton("取消", null);
								builder.create().show();
								break;
							}
							
							case R.id.volregister__type_btn:
								showVolTypeDialog();
								break;
							
							case R.id.volregister__party_btn:
							{
								// Missing or unflagged data starts loadPolitical and skips the
								// dialog on this click.
								if (politicalNames == null || politicalNames.size() <= 0 || !politicalLoaded)//没有数据
								{
									Toast.makeText(RegisterConfirmActivity.this, "正在请求数据", Toast.LENGTH_SHORT).show();
									loadPolitical();
									break;
								}
								CharSequence[] politicalitems = politicalNames.toArray(new CharSequence[politicalNames.size()]);
								if (politicalitems == null || politicalitems.length<=0)
								{
									break;
								}
								AlertDialog.Builder builder2 = new AlertDialog.Builder(RegisterConfirmActivity.this);
								builder2.setTitle("请选择政治面貌");
								// A chosen position maps directly onto politicals, because both
								// the cache path and the fetch path build politicals and
								// politicalNames in the same loop order.
								builder2.setSingleChoiceItems(politicalitems, 0, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											selectedPolitical = politicals.get(which);
											partyButton.setText(selectedPolitical.getPoliticalName());
											dialog.dismiss();
										}
									}).setNegativeButton("取消", null);
								builder2.create().show();
								break;
							}
							
							case R.id.volregister__region_btn:
							{
								// No loaded check is made here, because regions are read
								// synchronously in loadRegions. An empty name list just gives an
								// empty dialog.
								CharSequence[] regionitems = regionNames.toArray(new CharSequence[regionNames.size()]);
								AlertDialog.Builder builder2 = new AlertDialog.Builder(RegisterConfirmActivity.this);
								builder2.setTitle("请选择区域");
								builder2.setSingleChoiceItems(regionitems, 0, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											// which is the dialog position; regions and
											// regionNames were filled in the same loop, so the
											// index picks the matching RegionBO.
											selectedRegion = regions.get(which);
											regionButton.setText(selectedRegion.getRegionName());
											dialog.dismiss();
											// 按所选区域加载街道
											EventTypeDAO est = new EventTypeDAO();
											ArrayList<HashMap<String, String>> temp = est.getStreetList(selectedRegion.getRegionID());
											for (int j = 0; j < temp.size(); j++)
											{
												StreetBO streetBO = new StreetBO();
												streetBO.setStreetID(temp.get(j).get("ID"));
												streetBO.setStreetName(temp.get(j).get("Name"));
												streetNames.add(temp.get(j).get("Name"));
												streets.add(streetBO);
											}
										}
									}).setNegativeButton("取消", null);
								builder2.create().show();
								break;
							}
							
							case R.id.volregister__street_btn:
							{
								// The street list only gets entries inside the region callback, so
								// it is empty until a region has been chosen.
								CharSequence[] regionitems = streetNames.toArray(new CharSequence[streetNames.size()]);
								AlertDialog.Builder builder2 = new AlertDialog.Builder(RegisterConfirmActivity.this);
								builder2.setTitle("请选择区域");
								builder2.setSingleChoiceItems(regionitems, 0, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											selectedStreet = streets.get(which);
											streetButton.setText(selectedStreet.getStreetName());
											dialog.dismiss();
											// 按所选街道加载社区
											EventTypeDAO est = new EventTypeDAO();
											// Communities are looked up by region and street ID
											// together. selectedRegion is always set here, because
											// the street list is only filled after a region pick.
											ArrayList<HashMap<String, String>> temp = est.getCommunityList("" + selectedRegion.getRegionID(), selectedStreet.getStreetID());
											for (int j = 0; j < temp.size(); j++)
											{
												CommunityBO communityBO = new CommunityBO();
												communityBO.setCommunityID(temp.get(j).get("ID"));
												communityBO.setCommunityName(temp.get(j).get("Name"));
												communityNames.add(temp.get(j).get("Name"));
												communities.add(communityBO);
											}
										}
									}).setNegativeButton("取消", null);
								builder2.create().show();
								break;
							}
							
							case R.id.volregister__community_btn:
							{
								// The community list is filled only by the street callback, in the
								// same parallel way as streets.
								CharSequence[] regionitems = communityNames.toArray(new CharSequence[communityNames.size()]);
								AlertDialog.Builder builder2 = new AlertDialog.Builder(RegisterConfirmActivity.this);
								builder2.setTitle("请选择区域");
								builder2.setSingleChoiceItems(regionitems, 0, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											selectedCommunity = communities.get(which);
											communityButton.setText(selectedCommunity.getCommunityName());
											dialog.dismiss();
										}
									}).setNegativeButton("取消", null);
								builder2.create().show();
								break;
							}
							case R.id.volregister__job_edit:
									{
										// Checks only the name list, not jobTypesLoaded. An empty
										// list starts loadJobTypes and skips the dialog.
										if (jobTypeNames == null || jobTypeNames.size() <= 0)//没有数据
										{
											Toast.makeText(RegisterConfirmActivity.this, "正在请求字典表数据", Toast.LENGTH_SHORT).show();
											loadJobTypes();
											break;
										}
										CharSequence[] jobitems = jobTypeNames.toArray(new CharSequence[jobTypeNames.size()]);
										AlertDialog.Builder builderservice = new AlertDialog.Builder(RegisterConfirmActivity.this);
										builderservice.setTitle("请选择职业");
			
										builderservice.setSingleChoiceItems(jobitems,	0, new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int which)
											{
												// The job pick writes its ID and name straight into
												// personInfo instead of a selected* field, so the
												// record changes as soon as this dialog closes,
												// before submit.
												BaseBO jobType = jobTypes.get(which);
												personInfo.setJobTypeID(jobType.getID());
												personInfo.setJobTypeName(jobType.getName());
												jobButton.setText(jobTypeNames.get(which));
												dialog.dismiss();
											}
										}).setNegativeButton("取消", null);
										builderservice.create().show();
										break;
									}
							case R.id.volregister__nation_btn:
							{
								if (nationNames == null || nationNames.size() <= 0|| !nationsLoaded)//没有数据
								{
									Toast.makeText(RegisterConfirmActivity.this, "正在请求数据", Toast.LENGTH_SHORT).show();
									loadNations();
									break;
								}
								CharSequence[] nationitems = nationNames.toArray(new CharSequence[nationNames.size()]);
								if (nationitems == null || nationitems.length<=0)
								{
									break;
								}
								AlertDialog.Builder builder3 = new AlertDialog.Builder(RegisterConfirmActivity.this);
								builder3.setTitle("请选择民族");
								builder3.setSingleChoiceItems(nationitems, 0, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											selectedNation = nations.get(which);
											nationButton.setText(selectedNation.getNationName());
											dialog.dismiss();
										}
									}).setNegativeButton("取消", null);
								builder3.create().show();
								break;
							}
							case R.id.volregister__service_btn:
							{
									// The filter runs only when serviceItems holds data. With
									// nothing loaded, serviceItemNames keeps whatever the loaders
									// last put there.
									if (serviceItems != null&& serviceItems.size() > 0)
									{
										if(filteredServiceItems==null)
										{
											filteredServiceItems=new ArrayList<RegisterServiceBO>();
										}else
										{
											filteredServiceItems.clear();
										}
										//所有志愿者类型中的服务类型过滤出来，拷贝到新的ArrayList中
										serviceItemNames.clear();
										String curVolTypes=personInfo.getVolTypes();
										String volTypeIds;
										// A record with no volunteer types falls back to "1,2",
										// which admits both groups.
										if(curVolTypes==null||"".equals(curVolTypes))
											volTypeIds="1,2";
										else
											volTypeIds=curVolTypes;
										for(int i =0;i<serviceItems.size();i++)
										{
											RegisterServiceBO rs=serviceItems.get(i);
											// Matches by substring. For example, volTypeIds "1,2"
											// with group 2 gives contains("2"), which is true, so
											// the item is kept; group 3 gives false, so it is
											// dropped.
											if(volTypeIds.contains(""+rs.getGroupID()))
											{
												serviceItemNames.add(rs.getValueName());
												filteredServiceItems.add(rs);
											}
										}
									}
									// An empty filtered list counts as missing data and calls
									// loadServiceItems again, even when items are in memory.
									if (serviceItemNames == null || serviceItemNames.size() <= 0
											|| !serviceItemsLoaded)// 没有数据
									{
										Toast.makeText(RegisterConfirmActivity.this, "正在请求数据", Toast.LENGTH_SHORT).show();
										loadServiceItems();
										break;
									}
									CharSequence[] serviceitems = serviceItemNames.toArray(new CharSequence[serviceItemNames.size()]);
									if(serviceitems==null||serviceitems.length<=0)
									{
										break;
									}
									AlertDialog.Builder builderservice = new AlertDialog.Builder(RegisterConfirmActivity.this);
									builderservice.setTitle("请选择服务项目");
		
									builderservice.setSingleChoiceItems(serviceitems,	0, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											// which indexes filteredServiceItems, which is built
											// in the same loop as serviceItemNames.
											selectedServiceItem = filteredServiceItems.get(which);
											serviceButton.setText(selectedServiceItem.getValueName());
											dialog.dismiss();
										}
									}).setNegativeButton("取消", null);
									builderservice.create().show();
									break;
							}
								case R.id.volregister__service_people_btn:
								{
									// Only a volunteer-types value of exactly "1" skips choosing a
									// service object. Any other value, including "1,2", goes on to
									// the dialog.
									if("1".equals(personInfo.getVolTypes()))
									{
										Toast.makeText(RegisterConfirmActivity.this, "不需要选择服务对象", Toast.LENGTH_SHORT).show();
										break;
									}
									if (serviceIntentNames == null || serviceIntentNames.size() <= 0
											|| !serviceIntentsLoaded)// 没有数据
									{
										Toast.makeText(RegisterConfirmActivity.this, "正在请求数据", Toast.LENGTH_SHORT).show();
										loadServiceIntents();
										break;
									}
									CharSequence[] serviceintents = serviceIntentNames.toArray(new CharSequence[serviceIntentNames.size()]);
									if(serviceintents==null||serviceintents.length<=0)
									{
										break;
									}
									AlertDialog.Builder builderservice2 = new AlertDialog.Builder(RegisterConfirmActivity.this);
									builderservice2.setTitle("请选择服务对象");
		
									builderservice2.setSingleChoiceItems(serviceintents,	0, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											// serviceIntents and serviceIntentNames are built in
											// the same order, so the position maps straight back
											// to the chosen object.
											selectedServiceIntent = serviceIntents.get(which);
											serviceIntentButton.setText(selectedServiceIntent.getValueName());
											dialog.dismiss();
										}
									}).setNegativeButton("取消", null);
									builderservice2.create().show();
									break;
								}
							case R.id.v2_vol_register_done:
							{
								submit();
								break;
							}
						}
					}
				};
				
				// All widgets share the same listener, including jobButton, which is registered
				// last.
				backButton.setOnClickListener(clickListener);
				genderButton.setOnClickListener(clickListener);
				nationButton.setOnClickListener(clickListener);
				partyButton.setOnClickListener(clickListener);
				typeButton.setOnClickListener(clickListener);
				serviceButton.setOnClickListener(clickListener);
				serviceIntentButton.setOnClickListener(clickListener);
				regionButton.setOnClickListener(clickListener);
				streetButton.setOnClickListener(clickListener);
				communityButton.setOnClickListener(clickListener);
				doneButton.setOnClickListener(clickListener);
				jobButton.setOnClickListener(clickListener);
		}
		
		/**
		 * Does anything only in edit mode (pageType 1). It copies record fields onto the widgets
		 * and skips values that are null or the text "null".
		 */
		private void fillPersonInfo()
		{
			//仅编辑信息时填入当前个人信息
			if(pageType==1)
			{
				titleView.setText("信息编辑");
				String value = personInfo.getName();			//NickName
				// Only the nickname and real-name checks ignore case here. For the other fields a
				// value such as "NULL" is shown as it is.
				if (value != null && !value.equalsIgnoreCase("null"))
				{
					nicknameEdit.setText(value);
				}
				value = personInfo.getHumanName();			//Name
				if (value != null && !value.equalsIgnoreCase("null"))
				{
					nameEdit.setText(value);
					// A non-empty real name or ID number disables the field, so it can't be
					// changed on this screen. An empty string leaves it editable.
					if(value.length()!=0)
					{
						nameEdit.setEnabled(false);
					}
				}
				value = personInfo.getCertificateNo();		//CertificateNo
				if (value != null && !value.equals("null"))
				{
					idEdit.setText(personInfo.getCertificateNo());
					if(value.length()!=0)
					{
						idEdit.setEnabled(false);
					}
				}
				value = personInfo.getBirthday();			//Birthday
				if (value != null && !value.equals("null"))
				{
					birthEdit.setText(personInfo.getBirthday());
				}
				value = personInfo.getPostAddr();			//PostAddr
				if (value != null && !value.equals("null"))
				{
					addressEdit.setText(personInfo.getPostAddr());
				}
				value = personInfo.getUnitName();			//UnitName
				if (value != null && !value.equals("null"))
				{
					companyEdit.setText(personInfo.getUnitName());
				}
				value = personInfo.getJobTypeName();			//JobTypeName
				if (value != null && !value.equals("null"))
				{
					jobButton.setText(personInfo.getJobTypeName());
				}
				value = personInfo.getEmail();				//Email
				if (value != null && !value.equals("null"))
				{
					emailEdit.setText(personInfo.getEmail());
				}
				value = personInfo.getPostCode();				//PostCode
				if (value != null && !value.equals("null"))
				{
					postCodeEdit.setText(personInfo.getPostCode());
				}
				value = personInfo.getSex();					//Sex
				if (value != null && !value.equals("null"))
				{
					genderButton.setText(personInfo.getSex());
				}
				value = personInfo.getNativeID();			//NativeID
				if (value != null && !value.equals("null"))
				{
					// Shows the raw nation ID. selectNation later replaces it with the nation's
					// name once the list is loaded and a matching ID is found.
					nationButton.setText(personInfo.getNativeID());
				}
				value = personInfo.getPolitycalID();		//PolityID
				if (value != null && !value.equals("null"))
				{
					// Shows the raw political ID. selectPolitical replaces it with the name in the
					// same way once the list is available.
					partyButton.setText(personInfo.getPolitycalID());
				}
				value = personInfo.getVolInfoStr();			//VolInfoStr
				// This check also skips the empty string. Any real content only shows a prompt
				// text, not the types themselves.
				if (value != null && !value.equals("") && !value.equals("null"))
				{
					typeButton.setText("点击查看详情");
				}
				value = personInfo.getServiceItemName();		//ServiceItemName
				if (value != null && !value.equals("null"))
				{
					serviceButton.setText(personInfo.getServiceItemName());
				}
				value = personInfo.getServiceIntentName();		//ServiceIntentName
				if (value != null && !value.equals("null"))
				{
					serviceIntentButton.setText(personInfo.getServiceIntentName());
				}
				//DistrictID
				String regionName = EventTypeDAO.getDistrictNameByID(personInfo.getDistrictID());
				// The district, street and community names come from the static EventTypeDAO
				// lookups by the record's stored IDs, and are set without a null check on the
				// result.
				regionButton.setText(regionName);
				//StreetID
				String streetName = EventTypeDAO.getStreetNameByID(personInfo.getStreetID());
				streetButton.setText(streetName);
				//CommunityID
				String communityName = EventTypeDAO.getCommunityNameByID(personInfo.getCommunityID());
				communityButton.setText(communityName);
			}
		}
		
		/**
		 * 加载字典数据，当天已缓存时从缓存文件读取。
		 */
		private void loadDictionaries()
		{
			this.loadServiceItems();
			this.loadServiceIntents();
			// loadRegions is synchronous and has no cache-day check, unlike the other five
			// loaders.
			this.loadRegions();
			this.loadNations();
			this.loadPolitical();
			this.loadJobTypes();
		}
		
		/**
		 * A cache hit depends on the day of the month alone. For example, a stamp of "5" written
		 * on the 5th matches again on the 5th of any later month. On a hit it unarchives the list
		 * if memory is empty, rebuilds all names, marks the list loaded and shows the record's
		 * item.
		 */
		private void loadServiceItems()
		{
			Time t = new Time();
			t.setToNow();
			// monthDay becomes text, such as 5 -> "5". The stored default "" never equals it, so
			// the first run always fetches.
			String nowday = t.monthDay + "";
			String updateday = SharedPrefTool.getValue("SP_TIME_STAMP", "updatedayItems", "");
			
			if (nowday.equalsIgnoreCase(updateday))//同一天，不需要更新。
			{
				try
				{
					if (serviceItems == null || serviceItems.size() == 0)
					{
						// If this gives null, or anything in the block throws, control falls
						// through to the network fetch below.
						serviceItems = (ArrayList<RegisterServiceBO>) Archiver.unarchiveFromFile(Directory.CACHE_DIC + "dic_serviceitems.dat");
					}
					if (serviceItems != null)
					{
						// Names are rebuilt from every item. Filtering by volunteer type happens
						// later, in the click handler.
						serviceItemNames = new ArrayList<String>();
						for (int i = 0; i < serviceItems.size(); i++)
						{
							RegisterServiceBO sr = serviceItems.get(i);
							serviceItemNames.add(sr.getValueName());
						}
						serviceItemsLoaded = true;
						selectServiceItem();
						return;
					}
				}
				catch (Exception e)
				{
					serviceItems = null;
				}
			}
			
			if (serviceItemsTask == null)
			{
				// doInBackground runs off the UI thread and returns the raw query result.
				// onPostExecute runs on the UI thread, so it can safely replace the lists the
				// click handlers read.
				serviceItemsTask = new AsyncTask<Object, Object, Object>()
					{
						protected Object doInBackground(Object... objs)
						{
							String sqlService = "select itemid,itemname,groupID from  dlsys.tcDicPublicservieitem order by itemid";
							return ExecSqlDAO.instance().execSql(sqlService);
						}
						
						protected void onPostExecute(Object obj)
						{
							List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
							// A null result leaves the previous lists as they were.
							if (list != null)
							{
								serviceItems = new ArrayList<RegisterServiceBO>();
								// The names list is reset but not filled here. The service click
								// handler rebuilds it from serviceItems.
								serviceItemNames = new ArrayList<String>();
								new RegisterServiceBO();
								for (int i = 0; i < list.size(); i++)
								{
									RegisterServiceBO curItem = new RegisterServiceBO();
									// Rows whose itemid converts to a value below zero are
									// skipped; -1 is the fallback here. For example, "7" is kept.
									int id = TypeConvert.parseInt(list.get(i).get("itemid"), -1);
									if(id<0)
										continue;
									
									curItem.setValueID((String) list.get(i).get("itemid"));
									curItem.setValueName((String) list.get(i).get("itemname"));
									// The group ID drives the volunteer-type filter in the service
									// click handler, with -1 as the fallback.
									curItem.setGroupID(TypeConvert.parseInt(list.get(i).get("groupid"), -1));
									serviceItems.add(curItem);
								}
							}

							if (serviceItems == null || serviceItems.size() <= 0)// 没有数据
							{
								serviceItemsLoaded = false;
							}
							else
							{
								selectServiceItem();
								// The day stamp is written only when archiving succeeds, so a
								// failed write means the cache isn't trusted on the next call.
								boolean temp = Archiver.archiveToFile(serviceItems, Directory.CACHE_DIC + "dic_serviceitems.dat");
								if (temp)
								{
									Time t = new Time();
									t.setToNow();
									String nowday = t.monthDay + "";
									SharedPrefTool.setValue("SP_TIME_STAMP", "updatedayItems", nowday);
								}
								serviceItemsLoaded = true;
							}
						}
					};
				serviceItemsTask.execute();
			}
		}
		
		/**
		 * Uses the same day-stamped cache scheme as loadServiceItems, with its own key and file. A
		 * fetched list also needs every name to be non-empty before it counts as loaded.
		 */
		private void loadServiceIntents()
		{
			Time t = new Time();
			t.setToNow();
			String nowday = t.monthDay + "";
			String updateday = SharedPrefTool.getValue("SP_TIME_STAMP", "updatedayIntents", "");
			
			if (nowday.equalsIgnoreCase(updateday))//同一天，不需要更新。
			{
				try
				{
					if (serviceIntents == null || serviceIntents.size() == 0)
					{
						serviceIntents = (ArrayList<RegisterServicePeopleBO>) Archiver.unarchiveFromFile(Directory.CACHE_DIC + "dic_serviceintents.dat");
					}
					if (serviceIntents != null)
					{
						serviceIntentNames = new ArrayList<String>();
						for (int i = 0; i < serviceIntents.size(); i++)
						{
							RegisterServicePeopleBO sp = serviceIntents.get(i);
							serviceIntentNames.add(sp.getValueName());
						}
						serviceIntentsLoaded = true;
						selectServiceIntent();
						return;
					}
				}
				catch (Exception e)
				{
					serviceIntents = null;
				}
			}
			
			if (serviceIntentsTask == null)
			{
				serviceIntentsTask = new AsyncTask<Object, Object, Object>()
					{
						protected Object doInBackground(Object... objs)
						{
							String sqlService = "select intentid,intentname from  dlsys.tcDicPublicservieintent order by intentid";
							return ExecSqlDAO.instance().execSql(sqlService);
						}
						
						protected void onPostExecute(Object obj)
						{
							List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
							if (list != null)
							{
								serviceIntents = new ArrayList<RegisterServicePeopleBO>();
								serviceIntentNames = new ArrayList<String>();

								for (int i = 0; i < list.size(); i++)
								{
									RegisterServicePeopleBO curItem = new RegisterServicePeopleBO();
									curItem.setValueID((String) list.get(i).get("intentid"));
									curItem.setValueName((String) list.get(i).get("intentname"));
									// Names and objects are appended in the same loop, so dialog
									// positions line up with serviceIntents.
									serviceIntentNames.add((String) list.get(i).get("intentname"));
									serviceIntents.add(curItem);
								}
							}

							// An empty or missing result returns without touching
							// serviceIntentsLoaded or the cache.
							if (serviceIntentNames == null || serviceIntentNames.size() <= 0)// 没有数据
							{
								return;
							}
							
							// Any null or empty name marks the whole list as not loaded and skips
							// caching, so the button keeps asking for a reload. The in-memory
							// lists still stay replaced.
							boolean hasnull = false;
							for(int i=0;i<serviceIntentNames.size();i++)
							{
								String nn = serviceIntentNames.get(i);
								if(nn==null||nn.equals(""))
								{
									hasnull = true;
									break;
								}
							}
							if(hasnull)
							{
								serviceIntentsLoaded = false;
								return;
							}

							// The record's current intent is shown before archiving, so the button
							// updates even if the cache write fails.
							selectServiceIntent();
							if (Archiver.archiveToFile(serviceIntents, Directory.CACHE_DIC + "dic_serviceintents.dat"))
							{
								Time t = new Time();
								t.setToNow();
								String nowday = t.monthDay + "";
								SharedPrefTool.setValue("SP_TIME_STAMP", "updatedayIntents", nowday);
							}
							serviceIntentsLoaded = true;
						}
					};
				serviceIntentsTask.execute();
			}
		}
		
		/**
		 * Uses the same day-stamped cache scheme, with the key "updatedayNation" and the file
		 * dic_native.dat, and the same empty-name check on fetched data.
		 */
		private void loadNations()
		{
			
			Time t = new Time();
			t.setToNow();
			String nowday = t.monthDay + "";
			String updateday = SharedPrefTool.getValue("SP_TIME_STAMP", "updatedayNation", "");
			
			if (nowday.equalsIgnoreCase(updateday))//同一天，不需要更新。
			{
				try
				{
					// An empty in-memory list leads to reading the file. A populated one is reused
					// and only its names are rebuilt.
					if (nations == null || nations.size() == 0)
					{
						nations = (ArrayList<NationBO>) Archiver.unarchiveFromFile(Directory.CACHE_DIC + "dic_native.dat");
					}
					if (nations != null)
					{
						nationNames = new ArrayList<String>();
						for (int i = 0; i < nations.size(); i++)
						{
							NationBO nb = nations.get(i);
							nationNames.add(nb.getNationName());
						}
						nationsLoaded = true;
						selectNation();
						return;
					}
				}
				catch (Exception e)
				{
					nations = null;
				}
			}
			
			if (nationsTask == null)
			{
				nationsTask = new AsyncTask<Object, Object, Object>()
					{
						protected Object doInBackground(Object... objs)
						{
							String sqlService = "select nationid,nationname from  dlsys.tcdicpublicnation order by nationid";
							return ExecSqlDAO.instance().execSql(sqlService);
						}
						
						protected void onPostExecute(Object obj)
						{
							List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
							if (list != null)
							{
								nations = new ArrayList<NationBO>();
								nationNames = new ArrayList<String>();

								for (int i = 0; i < list.size(); i++)
								{
									NationBO curItem = new NationBO();
									curItem.setNationID((String) list.get(i).get("nationid"));
									curItem.setNationName((String) list.get(i).get("nationname"));
									nationNames.add((String) list.get(i).get("nationname"));
									nations.add(curItem);
								}
							}

							if (nationNames == null || nationNames.size() <= 0)// 没有数据
							{
								return;
							}
							
							// One blank nation name rejects the whole fetched list for this
							// session's loaded flag and keeps it out of the cache.
							boolean hasnull = false;
							for(int i=0;i<nationNames.size();i++)
							{
								String nn = nationNames.get(i);
								if(nn==null||nn.equals(""))
								{
									hasnull = true;
									break;
								}
							}
							if(hasnull)
							{
								nationsLoaded = false;
								return;
							}

							selectNation();
							if (Archiver.archiveToFile(nations, Directory.CACHE_DIC + "dic_native.dat"))
							{
								Time t = new Time();
								t.setToNow();
								String nowday = t.monthDay + "";
								SharedPrefTool.setValue("SP_TIME_STAMP", "updatedayNation", nowday);
							}
							nationsLoaded = true;
						}
					};
				nationsTask.execute();
			}
		}
		
		/**
		 * Uses the same day-stamped cache scheme with the key "updatedayJobType". The cache path
		 * reads the name field directly, while the fetch path uses getName.
		 */
		private void loadJobTypes()
		{
			Time t = new Time();
			t.setToNow();
			String nowday = t.monthDay + "";
			String updateday = SharedPrefTool.getValue("SP_TIME_STAMP", "updatedayJobType", "");
			
			if (nowday.equalsIgnoreCase(updateday))//同一天，不需要更新。
			{
				try
				{
					if (jobTypes == null || jobTypes.size() == 0)
					{
						jobTypes = (ArrayList<BaseBO>) Archiver.unarchiveFromFile(Directory.CACHE_DIC + "dic_jobtype.dat");
					}
					if (jobTypes != null)
					{
						jobTypeNames = new ArrayList<String>();
						for (int i = 0; i < jobTypes.size(); i++)
						{
							BaseBO jt = jobTypes.get(i);
							// Job types are plain BaseBO objects, so the label comes from its name
							// field and not from a dedicated getter.
							jobTypeNames.add(jt.name);
						}
						jobTypesLoaded = true;
						selectJobType();
						return;
					}
				}
				catch (Exception e)
				{
					jobTypes = null;
				}
			}
			
			if (jobTypesTask == null)
			{
				jobTypesTask = new AsyncTask<Object, Object, Object>()
					{
						protected Object doInBackground(Object... objs)
						{
							// The columns are aliased to id and name, and the rows are read by
							// those lowercase keys below.
							String sqlService = "select typeID as id,typeName as name from  dlsys.tcDicPublicJobType order by typeID";
							return ExecSqlDAO.instance().execSql(sqlService);
						}
						
						protected void onPostExecute(Object obj)
						{
							List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
							if (list != null)
							{
								jobTypes = new ArrayList<BaseBO>();
								jobTypeNames = new ArrayList<String>();

								for (int i = 0; i < list.size(); i++)
								{
									BaseBO curItem = new BaseBO();
									// Job-type IDs are kept as ints, unlike the string IDs of the
									// other dictionaries. selectJobType compares them with ==.
									int id = TypeConvert.parseInt(list.get(i).get("id"), -1);
									if(id<0)
										continue;
									curItem.setID(id);
									curItem.setName((String) list.get(i).get("name"));
									jobTypeNames.add(curItem.getName());
									jobTypes.add(curItem);
								}
							}

							// An empty list after filtering marks the data as not loaded and
							// writes no cache, which leaves the old day stamp as it was.
							if (jobTypes == null || jobTypes.size() <= 0)// 没有数据
							{
								jobTypesLoaded=false;
							}
							else
							{
								selectJobType();
								boolean temp = Archiver.archiveToFile(jobTypes, Directory.CACHE_DIC+ "dic_jobtype.dat");
								if (temp)
								{
									Time t = new Time();
									t.setToNow();
									String nowday = t.monthDay + "";
									SharedPrefTool.setValue("SP_TIME_STAMP", "updatedayJobType", nowday);
								}
								jobTypesLoaded = true;
							}
						}
					};
				jobTypesTask.execute();
			}
		}

		/**
		 * Shows the political name whose ID matches the record's stored ID, ignoring case. An
		 * empty ID, a "null" ID or no match leaves the button text unchanged.
		 */
		private void selectPolitical()
		{
			String id = personInfo.getPolitycalID();
			if(id==null||id.length()==0||id.equalsIgnoreCase("null"))
			{
				return;
			}
			for(PoliticalBO p:politicals)
			{
				if(p.getPoliticalID().equalsIgnoreCase(id))
				{
					partyButton.setText(p.getPoliticalName());
					return;
				}
			}
		}
		
		/**
		 * Same matching as selectPolitical, over nations and the record's nation ID.
		 */
		private void selectNation()
		{
			String id = personInfo.getNativeID();
			if(id==null||id.length()==0||id.equalsIgnoreCase("null"))
			{
				return;
			}
			for(NationBO n:nations)
			{
				if(n.getNationID().equalsIgnoreCase(id))
				{
					nationButton.setText(n.getNationName());
					return;
				}
			}
		}
		
		/**
		 * An ID of 0 or below means no job type is stored, so nothing is shown.
		 */
		private void selectJobType()
		{
			int id = personInfo.getJobTypeID();
			if (id <= 0)
			{
				return;
			}
			for (BaseBO t : jobTypes)
			{
				if (t.getID() == id)
				{
					jobButton.setText(t.getName());
					return;
				}
			}
		}
		
		/**
		 * Matches the record's stored service-intent ID against each loaded intent's value ID,
		 * ignoring case, and shows the first match.
		 */
		private void selectServiceIntent()
		{
			String id = personInfo.getServiceIntents();
			if (id == null || id.length() == 0 || id.equalsIgnoreCase("null"))
			{
				return;
			}
			for (RegisterServicePeopleBO s : serviceIntents)
			{
				if (s.getValueID().equalsIgnoreCase(id))
				{
					serviceIntentButton.setText(s.getValueName());
					return;
				}
			}
		}
		
		/**
		 * Matches against the full serviceItems list, not the filtered one, so the label shows
		 * whatever the volunteer types are.
		 */
		private void selectServiceItem()
		{
			String id = personInfo.getServiceItems();
			if (id == null || id.length() == 0 || id.equalsIgnoreCase("null"))
			{
				return;
			}
			for (RegisterServiceBO s : serviceItems)
			{
				if (s.getValueID().equalsIgnoreCase(id))
				{
					serviceButton.setText(s.getValueName());
					return;
				}
			}
		}
		
		/**
		 * Uses the same day-stamped cache scheme, with the key "updatedayPolitical" and the file
		 * dic_polity.dat. A validated fetch sets politicalLoaded before it tries to archive.
		 */
		private void loadPolitical()
		{
		
			Time t = new Time();
			t.setToNow();
			String nowday = t.monthDay + "";
			String updateday = SharedPrefTool.getValue("SP_TIME_STAMP", "updatedayPolitical", "");
			
			if (nowday.equalsIgnoreCase(updateday))//同一天，不需要更新。
			{
				try
				{
					if (politicals == null || politicals.size() == 0)
					{
						politicals = (ArrayList<PoliticalBO>) Archiver.unarchiveFromFile(Directory.CACHE_DIC + "dic_polity.dat");
					}
					if (politicals != null)
					{
						politicalNames = new ArrayList<String>();
						for (int i = 0; i < politicals.size(); i++)
						{
							PoliticalBO pb = politicals.get(i);
							politicalNames.add(pb.getPoliticalName());
						}
						politicalLoaded = true;
						selectPolitical();
						return;
					}
				}
				catch (Exception e)
				{
					politicals = null;
				}
			}
			if (politicalTask == null)
			{
				politicalTask = new AsyncTask<Object, Object, Object>()
					{
						protected Object doInBackground(Object... objs)
						{
							String sqlService = "select politicalid,politicalname from  dlsys.tcdicpublicpolitical order by politicalid";
							return ExecSqlDAO.instance().execSql(sqlService);
						}
						
						protected void onPostExecute(Object obj)
						{
							List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
							if (list != null)
							{
								politicals = new ArrayList<PoliticalBO>();
								politicalNames = new ArrayList<String>();

								for (int i = 0; i < list.size(); i++)
								{
									PoliticalBO curItem = new PoliticalBO();
									curItem.setPoliticalID((String) list.get(i).get("politicalid"));
									curItem.setPoliticalName((String) list.get(i).get("politicalname"));
									politicalNames.add((String) list.get(i).get("politicalname"));
									politicals.add(curItem);
								}
							}

							if (politicalNames == null || politicalNames.size() <= 0)// 没有数据
							{
								return;
							}
							
							boolean hasnull = false;
							for(int i=0;i<politicalNames.size();i++)
							{
								String nn = politicalNames.get(i);
								if(nn==null||nn.equals(""))
								{
									hasnull = true;
									break;
								}
							}
							if(hasnull)
							{
								politicalLoaded = false;
								return;
							}

							// Marks the list loaded before archiving, so a failed write still lets
							// the party dialog open this session.
							politicalLoaded = true;
							selectPolitical();
							if (Archiver.archiveToFile(politicals, Directory.CACHE_DIC + "dic_polity.dat"))
							{
								Time t = new Time();
								t.setToNow();
								String nowday = t.monthDay + "";
								SharedPrefTool.setValue("SP_TIME_STAMP", "updatedayPolitical", nowday);
							}
							
						}
					};
				politicalTask.execute();
			}
		}
		
		/**
		 * The region, street and community lists come in parallel pairs: the i-th name labels the
		 * i-th object, which the dialogs rely on to map a chosen position back.
		 */
		private ArrayList<RegionBO> regions			= new ArrayList<RegionBO>();
		private ArrayList<String>	regionNames		= new ArrayList<String>();
		private ArrayList<StreetBO>	streets			= new ArrayList<StreetBO>();
		private ArrayList<String>	streetNames		= new ArrayList<String>();
		private ArrayList<CommunityBO> communities = new ArrayList<CommunityBO>();
		private ArrayList<String>	communityNames = new ArrayList<String>();
		
		/**
		 * Reads districts synchronously from EventTypeDAO and appends each one, with its ID and
		 * name, to regions and regionNames.
		 */
		private void loadRegions()
		{
			EventTypeDAO est = new EventTypeDAO();
			ArrayList<HashMap<String, String>> temp = est.getDistrictList();
			
			for (int i = 0; i < temp.size(); i++)
			{
				RegionBO regionBO = new RegionBO();
				regionBO.setRegionID(temp.get(i).get("ID"));
				regionBO.setRegionName(temp.get(i).get("Name"));
				regionNames.add(temp.get(i).get("Name"));
				regions.add(regionBO);
			}
		}
		
		/**
		 * Checks the record's nickname, not the edit box. submit copies a non-empty box in first,
		 * so an empty box still passes when the record already had a nickname. On failure it
		 * shakes the nickname field and shows a toast.
		 */
		private boolean checkName()
		{
			boolean result = true;
			Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
			String name = personInfo.getName();
			if (name == null || name.equals(""))
			{
				nicknameEdit.startAnimation(shakeAnim);
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
				result = false;
			}
			return result;
		}
		
		/**
		 * Copies each non-empty text field into personInfo, so clearing a field keeps the old
		 * value instead of blanking it. Dialog picks are copied only when they were made on this
		 * screen.
		 */
		private void submit()
		{
			String nickname = nicknameEdit.getText().toString();
			String name = nameEdit.getText().toString();
			String certificateNo = idEdit.getText().toString();
			String birthDay = birthEdit.getText().toString();
			String postAddr = addressEdit.getText().toString();
			String unitName = companyEdit.getText().toString();
			String email = emailEdit.getText().toString();
			String postNo = postCodeEdit.getText().toString();
			String sex = genderButton.getText().toString();
			nationButton.getText().toString();
			partyButton.getText().toString();
			
			if (nickname != null && !nickname.equals(""))
			{
				personInfo.setName(nickname);
			}
			if (name != null && !name.equals(""))
			{
				personInfo.setHumanName(name);
			}
			if (certificateNo != null && !certificateNo.equals(""))
			{
				personInfo.setCertificateNo(certificateNo);
			}
			if (birthDay != null && !birthDay.equals(""))
			{
				personInfo.setBirthday(birthDay);
			}
			if (postAddr != null && !postAddr.equals(""))
			{
				personInfo.setPostAddr(postAddr);
			}
			if (unitName != null && !unitName.equals(""))
			{
				personInfo.setUnitName(unitName);
			}
			if (email != null && !email.equals(""))
			{
				personInfo.setEmail(email);
			}
			if (postNo != null && !postNo.equals(""))
			{
				personInfo.setPostCode(postNo);
			}
			// The sex is taken from the gender button's text, which either the gender dialog or
			// fillPersonInfo set.
			if (sex != null && !sex.equals(""))
			{
				personInfo.setSex(sex);
			}
			if (selectedNation != null)
			{
				personInfo.setNativeID(selectedNation.getNationID());
			}
			if (selectedPolitical != null)
			{
				personInfo.setPolitycalID(selectedPolitical.getPoliticalID());
			}
			if (selectedServiceItem != null)
			{
				personInfo.setServiceItems(selectedServiceItem.getValueID());
				personInfo.setServiceItemName(selectedServiceItem.getValueName());
			}
			if (selectedServiceIntent != null)
			{
				personInfo.setServiceIntents(selectedServiceIntent.getValueID());
				personInfo.setServiceIntentName(selectedServiceIntent.getValueName());
			}
			if (selectedRegion != null)
			{
				// Region, street and community IDs are converted to int with 0 as the fallback;
				// for example "12" becomes 12.
				personInfo.setDistrictID(TypeConvert.parseInt(selectedRegion.getRegionID(),0));
				personInfo.setDistrictName(selectedRegion.getRegionName());
			}
			if (selectedStreet != null)
			{
				personInfo.setStreetID(TypeConvert.parseInt(selectedStreet.getStreetID(),0));
				personInfo.setStreetName(selectedStreet.getStreetName());
			}
			if (selectedCommunity != null)
			{
				personInfo.setCommunityID(TypeConvert.parseInt(selectedCommunity.getCommunityID(),0));
				personInfo.setCommunityName(selectedCommunity.getCommunityName());
			}
			
			//处理志愿者类型,更新InfoPersonal的数据类型
			this.collectVolTypes();
			//检查用户名后提交个人信息
			if (this.checkName())
			{
				// Every valid submit builds a new sender over this same personInfo and passes it
				// pageType through setType before starting it.
				sendPersonDataTask = new MySendPersonDataAsyncTask(this, personInfo);
				sendPersonDataTask.setType(pageType);
				sendPersonDataTask.execute();
			}
		}
		
		/**
		 * These three arrays run in parallel: position i gives the label, the value used as the
		 * status-map key, and the description handed to VolTypeAdapter.
		 */
		private String[] volTypeNames=new String[]{"城管志愿者","巾帼志愿者"};
		private String[] volTypeValues=new String[]{InfoPersonalBO.VOLTYPE_CITYMANAGER,InfoPersonalBO.VOLTYPE_WOMENFEDERATION};
		private String[] volTypeDescriptions=new String[]{"洛阳市城市管理志愿者日常主要工作是主动发现上报城市管理问题并跟踪整改，积极反映市民对城市管理的需求，积极参加城市管理活动。",
				"洛阳市妇联以“绽放爱心、奉献社会”为主题，组建了“义务红娘”“爱心妈妈”“法律帮助”等九支专业志愿服务队。为了壮大巾帼志愿者队伍，加强志愿服务管理，市妇联决定建立“巾帼志愿服务”管理平台，希望广大姐妹踊跃参与，共创美好生活，共促和谐发展。"};
		
		private View volTypeView;
		private AlertDialog.Builder volTypeDialogBuilder;
		private VolTypeAdapter volTypeAdapter;
		/**
		 * Filled from the adapter only when the dialog's confirm button is pressed. While it is
		 * null, collectVolTypes changes nothing.
		 */
		private HashMap<String,String> volTypeStatusMap;
		private boolean volTypeChanged = false;
		private boolean volTypeCancelled = false;
		
		/**
		 * Inflates a list layout, makes the list wrap its content, and sets a fresh VolTypeAdapter
		 * over the record and the three arrays. The adapter's choices are read back only by
		 * VolTypeDialogListener.
		 */
		private void showVolTypeDialog()
		{
			volTypeCancelled = false;
			volTypeChanged = false;
			
			LayoutInflater inflater = LayoutInflater.from(RegisterConfirmActivity.this);
			volTypeView = (RelativeLayout) inflater.inflate(R.layout.g_list_dir, null);
			ListView lv = (ListView) volTypeView.findViewById(R.id.id_list_dir);
			ViewGroup.LayoutParams volTypeParams = lv.getLayoutParams();
			// Falls back to new fill-parent/wrap-content params when the list has none. Otherwise
			// only the height is changed to wrap content.
			if (volTypeParams == null)
			{
				volTypeParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			else
			{
				volTypeParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			lv.setLayoutParams(volTypeParams);
			
			// A new adapter is built on each opening, so any unconfirmed changes from an earlier
			// opening are dropped.
			volTypeAdapter = new VolTypeAdapter(this, personInfo, volTypeNames, volTypeValues, volTypeDescriptions);
			lv.setAdapter(volTypeAdapter);
			lv.setItemsCanFocus(false);

			//志愿者类型选择对话框
			volTypeDialogBuilder = new AlertDialog.Builder(RegisterConfirmActivity.this);
			volTypeDialogBuilder.setTitle("请选择志愿者类型");
			volTypeDialogBuilder.setView(volTypeView);
			volTypeDialogBuilder.setPositiveButton("确定", new VolTypeDialogListener());
			volTypeDialogBuilder.setNegativeButton("取消", new VolTypeDialogListener());
			volTypeDialogBuilder.create().show();
			
		}
		
		/**
		 * Shared by both dialog buttons. Confirm stores the adapter's new status map, and cancel
		 * only dismisses, leaving any earlier confirmed map in place.
		 */
		class VolTypeDialogListener implements DialogInterface.OnClickListener
		{
			public void onClick(DialogInterface dialog, int which)
			{

				switch (which)
				{
					case DialogInterface.BUTTON_NEGATIVE: // 取消
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_POSITIVE: // 确定
						volTypeStatusMap=volTypeAdapter.getNewStatusMap();
						break;
				}
			}
		}
		
		
		/**
		 * Builds the comma-separated type list and the semicolon-separated type_status list from
		 * the confirmed map, skipping null or not-applied statuses. For example, with types A
		 * (status s) and B (status t), both applied, it gives "A,B" and "A_s;B_t", in the
		 * HashMap's own order.
		 */
		private void collectVolTypes()
		{
			if(volTypeStatusMap==null)
				return;
			
			String volTypeIds = "";
			String volInfo = "";	
			String type,status;
			for (Map.Entry<String, String> entry : volTypeStatusMap.entrySet()) 
			{
				type = entry.getKey();
				status = entry.getValue();
				if(status==null||status.equals(InfoPersonalBO.STATUS_NOTAPPLY))
				{
					continue;
				}
				volTypeIds+=","+type;
				volInfo+=";"+type+"_"+status;
			}
			// Both strings grow together, so they are either both empty or both start with a
			// separator, and the first character is removed from each.
			if(!volTypeIds.equals("")&&!volInfo.equals(""))
			{
				volTypeIds=volTypeIds.substring(1);
				volInfo=volInfo.substring(1);
			}
			//注意加入的顺序，和原始数据的业务排序不一定是一致的
			personInfo.setVolTypes(volTypeIds);
			// When every entry was skipped, both strings stay empty and the record's volunteer
			// types are cleared. That makes the service filter fall back to "1,2".
			personInfo.setVolInfoStr(volInfo);
		}
		
	}
