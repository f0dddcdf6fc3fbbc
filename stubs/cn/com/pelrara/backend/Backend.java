// Replacement of the app's server: the functions the app calls by name (SOAP "function" /
// "procedure", ZY "functionName"), done over an in-memory store seeded from seed.json. Every
// answer is computed from the request and the store; writes (reports, comments, users, votes...)
// change the store, so later reads see them.
package cn.com.pelrara.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static cn.com.pelrara.backend.Reply.r;
import static cn.com.pelrara.backend.Reply.text;

public class Backend {
	private static final Pattern TIME = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

	/** Tables of records (field -> value); string times of the seed become Dates. */
	private final Map<String, List<Map<String, Object>>> db = new LinkedHashMap<String, List<Map<String, Object>>>();
	/** Versions and per-city configuration of the seed. */
	private final Map<String, Object> config;
	/** Media files by name (seeded from the media folder next to the seed, plus uploads). */
	final Map<String, byte[]> media = new ConcurrentHashMap<String, byte[]>();

	public Backend(File seedFile) throws Exception {
		Reader in = new InputStreamReader(new FileInputStream(seedFile), "UTF-8");
		Map<String, Object> seed;
		try {
			seed = new Gson().fromJson(in, new TypeToken<Map<String, Object>>() {
			}.getType());
		} finally {
			in.close();
		}
		config = map(seed.get("config"));
		for (Map.Entry<String, Object> t : map(seed.get("tables")).entrySet()) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Object o : (List<?>) t.getValue()) {
				Map<String, Object> rec = new LinkedHashMap<String, Object>();
				for (Map.Entry<String, Object> f : map(o).entrySet()) {
					Object v = f.getValue();
					rec.put(f.getKey(), v instanceof String && TIME.matcher((String) v).matches() ? parseTime((String) v) : v);
				}
				rows.add(rec);
			}
			db.put(t.getKey(), rows);
		}
		File mediaDir = new File(seedFile.getParentFile(), "media");
		File[] files = mediaDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			media.put(files[i].getName(), java.nio.file.Files.readAllBytes(files[i].toPath()));
		}
	}

	// ------------------------------------------------------------------ dispatcher

	/**
	 * @param fn      function (or procedure) name
	 * @param p       parameters by name, as text
	 * @param baseUrl the address the app reached this server at, e.g. http://127.0.0.1:8080/MobileInspectServer
	 */
	public synchronized Reply call(String fn, Map<String, String> p, String baseUrl) {
		if (fn == null) {
			return Reply.error(-1, "缺少功能名");
		}
		switch (fn) {
		case "loginPelrara": return loginPelrara(p);
		case "getCityInfo": return getCityInfo(p, baseUrl);
		case "getCityContentConfig": return getCityContentConfig(p);
		case "getCityStrConfig": return getCityStrConfig(p);
		case "publicLogin": return publicLogin(p);
		case "getPublicNews": return getPublicNews(p);
		case "newsAction": return newsAction(p);
		case "getPublicNewsComments": return getComments(p);
		case "publicReport": return publicReport(p);
		case "checkReport": return checkReport(p);
		case "delReport": return delReport(p);
		case "updateSatisfy": return updateSatisfy(p);
		case "getPublicReportList": return getPublicReportList(p);
		case "getReportNum": return getReportNum(p);
		case "statPublicMsg": return statPublicMsg(p);
		case "getPublicUser": return getPublicUser(p);
		case "publicNewUser": return publicNewUser(p);
		case "userManage": return userManage(p);
		case "updatHumanPassword": return updatHumanPassword(p);
		case "signIn": return signIn(p);
		case "submitCommunityInfo": return submitCommunityInfo(p);
		case "getPublicUserMark": return getPublicUserMark(p);
		case "getPublicMarkConvert": return getPublicMarkConvert(p);
		case "markConvert": return markConvert(p);
		case "getLawDicTypeList": return getLawDicTypeList(p);
		case "getLawDicItemList": return getLawDicItemList(p);
		case "ruleUpdate": return ruleUpdate(p);
		case "getUpdateItems":
		case "getUpdateItemsPelrara": return getUpdateItems(p);
		case "getPublicDataList": return getPublicDataList(p);
		case "partInActivity": return partInActivity(p);
		case "commentActivity": return commentActivity(p);
		case "modifyLike": return modifyLike(p);
		case "getPublicSurveyList": return getPublicSurveyList(p);
		case "getPublicSurveyInfo": return getPublicSurveyInfo(p);
		case "getPublicQuestionResult": return getPublicQuestionResult(p);
		case "surveyReport": return surveyReport(p);
		case "getPublicPOIList": return catalog("pois", p, "PN", "ADR");
		case "getPublicPOINum": return getPublicPOINum(p);
		case "searchPublicPOI": return searchPublicPOI(p);
		case "updatePOIComment": return updatePOIComment(p);
		case "getServerTypeList": return typeList("serverTypes", p);
		case "getServerList": return catalog("servers", p, "SSN", "SSI");
		case "getWorkGuideTypeList": return typeList("workGuideTypes", p);
		case "getWorkProcessList": return catalog("workProcesses", p, "WN", "WC");
		case "getWorkProcessDetail": return byId(find("workProcesses", "ID", p.get("id")) != null ? "workProcesses" : "servers", p.get("id"));
		case "getConductProcessList": return catalog("conductProcesses", p, "CNAME", "CN", "CE");
		case "getConductProcessDetail": return byId("conductProcesses", p.get("id"));
		case "getUnitTelList": return catalog("units", p, "UN", "ADDRESS");
		case "getPublicOfficialDataList": return getPublicOfficialDataList(p);
		case "getServiceWindow": return getServiceWindow(p);
		case "XZSPQuery": return xzspQuery(p);
		case "getPoiParkPot": return getPoiParkPot(p);
		case "execSQL":
		case "execSQL_ZX": return execSQL(p);
		case "sendIMMsg": return sendIMMsg(p);
		case "reportMonitorStat": return Reply.ok("");
		default:
			return Reply.error(-1, "未知的功能:" + fn);
		}
	}

	// ------------------------------------------------------------------ start-up

	/** Version items newer than the client's, the city list and the system config (LoginPelraraSAXHandler). */
	private Reply loginPelrara(Map<String, String> p) {
		Reply rep = Reply.ok("");
		Map<String, Object> apk = find("updates", "FN", "apk");
		if (apk != null && newer(str(apk.get("FV")), p.get("clientVer"))) {
			rep.row(r("FN", "apk", "FV", apk.get("FV"), "FT", "apk", "FZ", update(apk).get("FS"), "FP", apk.get("FP"), "I",
					apk.get("ISF"), "R", apk.get("R")));
		}
		String cityListVer = str(config.get("cityListVer"));
		if (!cityListVer.equals(p.get("cityListVer"))) {
			rep.row(r("FN", "CityList", "FV", cityListVer, "FT", "cfg"));
			for (Map<String, Object> c : table("cities")) {
				rep.row(r("CC", c.get("CC"), "IH", c.get("IH"), "CN", c.get("CN"), "SC", c.get("SC"),
						"GD", c.get("GD"), "LN", c.get("LN")));
			}
		}
		String sysCfgVer = str(config.get("sysCfgVer"));
		if (!sysCfgVer.equals(p.get("configVer"))) {
			rep.row(r("FN", "SysCfg", "FV", sysCfgVer, "FT", "cfg"));
			for (Map.Entry<String, Object> e : map(config.get("sysConfig")).entrySet()) {
				rep.row(r("CFGN", e.getKey(), "CFGV", text(e.getValue())));
			}
		}
		// a login of a known phone is remembered as the user's last login
		Map<String, Object> user = find("users", "CP", p.get("cellPhone"));
		if (user != null) {
			user.put("LLT", new Date());
		}
		return rep;
	}

	/** The city's configuration json; server entries without a scheme are paths under the company server (not under a city's). */
	private Reply getCityInfo(Map<String, String> p, String baseUrl) {
		String city = p.containsKey("city") ? p.get("city") : p.get("cityCode");
		Map<String, Object> cfg = map(map(config.get("cityConfig")).get(city));
		if (cfg.isEmpty()) {
			return Reply.error(-1, "城市" + city + "未开通");
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>(cfg);
		List<String> servers = new ArrayList<String>();
		for (Object s : (List<?>) cfg.get("servers")) {
			servers.add(str(s).startsWith("http") ? str(s) : baseUrl.replaceFirst("/city\\d+$", "") + str(s));
		}
		out.put("servers", servers);
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("cityConfig", out);
		return Reply.ok(str(cfg.get("funcVer"))).value(new Gson().toJson(Reply.jsonValue(json)));
	}

	/** Contents of the asked navigations whose version differs from the client's; desc "navid,ver;…". */
	private Reply getCityContentConfig(Map<String, String> p) {
		String city = p.get("CityCode");
		Map<String, Object> versions = map(map(config.get("contentVersions")).get(city));
		String[] navs = str(p.get("NavName")).split(",", -1);
		String[] vers = str(p.get("NavContentVer")).split(",", -1);
		StringBuilder changes = new StringBuilder();
		Reply rep = Reply.ok("");
		for (int i = 0; i < navs.length; i++) {
			String serverVer = str(versions.get(navs[i]));
			if (serverVer.length() == 0 || serverVer.equals(i < vers.length ? vers[i] : "")) {
				continue;
			}
			changes.append(changes.length() == 0 ? "" : ";").append(navs[i]).append(',').append(serverVer);
			for (Map<String, Object> c : table("content")) {
				if (city.equals(str(c.get("cityCode"))) && navs[i].equals(str(c.get("navid")))) {
					rep.row(new LinkedHashMap<String, Object>(c));
				}
			}
		}
		rep.desc = changes.toString();
		return rep;
	}

	/** The city's strings when the client's version differs (desc = new version), else an empty desc. */
	private Reply getCityStrConfig(Map<String, String> p) {
		Map<String, Object> cfg = map(map(config.get("strConfig")).get(p.get("CityCode")));
		String ver = str(cfg.get("ver"));
		if (cfg.isEmpty() || ver.equals(p.get("StrVer"))) {
			return Reply.ok("");
		}
		return Reply.ok(ver).row(new LinkedHashMap<String, Object>(map(cfg.get("strings"))));
	}

	/** The city's official data (hotlines group 1, weibo group 2) when the client's version is older. */
	private Reply publicLogin(Map<String, String> p) {
		String ver = str(config.get("officialDataVer"));
		Reply rep = Reply.ok(ver);
		if (!ver.equals(p.get("clientVer"))) {
			for (Map<String, Object> d : table("officialData")) {
				rep.row(r("DN", d.get("DN"), "DV", d.get("DV"), "GI", d.get("GI")));
			}
		}
		return rep;
	}

	// ------------------------------------------------------------------ news

	private Reply getPublicNews(Map<String, String> p) {
		int type = num(p.get("newsTypeID"));
		List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : table("news")) {
			if (type == 0 || num(n.get("TI")) == type) {
				news.add(n);
			}
		}
		sort(news, "IT", "CT");
		Reply rep = Reply.ok(news.size() + "," + text(new Date()));
		for (Map<String, Object> n : page(news, p)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(n);
			row.put("CC", count("comments", "mainType", 0, "newsID", n.get("NID")));
			rep.row(row);
		}
		return rep;
	}

	/** actionType 1 read, 2 like (once per human: -3), 3 comment (empty: -10); mainType 0 news, 1 report. */
	private Reply newsAction(Map<String, String> p) {
		int mainType = num(p.get("mainType"));
		int action = num(p.get("actionType"));
		String human = str(p.get("human"));
		Map<String, Object> target = mainType == 0 ? find("news", "NID", p.get("newsID")) : find("reports", "RID", p.get("newsID"));
		if (target == null) {
			return Reply.error(-1, "对象不存在");
		}
		switch (action) {
		case 1:
			target.put("RC", num(target.get("RC")) + 1);
			return Reply.ok("").value(target.get("RC"));
		case 2:
			for (Map<String, Object> a : table("likes")) {
				if (num(a.get("mainType")) == mainType && same(a.get("id"), p.get("newsID")) && human.equals(a.get("human"))) {
					return Reply.error(-3, "已经赞过");
				}
			}
			table("likes").add(r("mainType", mainType, "id", num(p.get("newsID")), "human", human));
			target.put("GC", num(target.get("GC")) + 1);
			return Reply.ok("").value(target.get("GC"));
		case 3:
			if (str(p.get("content")).trim().length() == 0) {
				return Reply.error(-10, "评论内容为空");
			}
			table("comments").add(r("CID", nextId("comments", "CID"), "mainType", mainType, "newsID", num(p.get("newsID")),
					"H", human, "RCI", 0, "C", p.get("content"), "CT", new Date(), "GC", 0, "IT", 0));
			return Reply.ok("").value(count("comments", "mainType", mainType, "newsID", p.get("newsID")));
		default:
			return Reply.error(-1, "未知的操作类型");
		}
	}

	/** Comments of a news item or report, newest first; desc "total,serverTime". */
	private Reply getComments(Map<String, String> p) {
		List<Map<String, Object>> list = select("comments", "mainType", num(p.get("mainType")), "newsID", p.get("newsID"));
		sort(list, "IT", "CT");
		Reply rep = Reply.ok(list.size() + "," + text(new Date()));
		for (Map<String, Object> c : page(list, p)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(c);
			row.put("CF", ms(c.get("CT")));
			rep.row(row);
		}
		return rep;
	}

	// ------------------------------------------------------------------ reports

	/** Stores a report and answers its new id; a uniqueID already stored answers 2000 with that id. */
	private Reply publicReport(Map<String, String> p) {
		if (str(p.get("content")).trim().length() == 0 || str(p.get("cellPhone")).trim().length() == 0) {
			return Reply.error(1000, "上报内容和手机号不能为空");
		}
		Map<String, Object> old = find("reports", "UID", p.get("uniqueID"));
		if (old != null && str(p.get("uniqueID")).length() > 0) {
			return Reply.error(2000, "该案件已上报").value(old.get("RID"));
		}
		long id = nextId("reports", "RID");
		Date now = new Date();
		Map<String, Object> rep = r("RID", id, "UID", p.get("uniqueID"), "C", p.get("content"), "TID", num(p.get("typeID")),
				"PN", p.get("personName"), "CP", p.get("cellPhone"), "LAT", dbl(p.get("latitude")), "LON", dbl(p.get("lontitude")),
				"ADR", p.get("address"), "SID", 1, "CU", "", "RT", now, "LUT", now, "IFB", num(p.get("isFeedBack")),
				"FBC", "", "MEDIASTR", "", "DEALMEDIASTR", "", "EVENTTYPEID", p.get("eventTypeID"),
				"MAINTYPEID", p.get("mainTypeID"), "SUBTYPEID", p.get("subTypeID"), "DISTRICT", p.get("district"),
				"STREET", p.get("street"), "GC", 0, "RC", 0);
		table("reports").add(rep);
		addProcess(id, "受理", "市民上报", p.get("content"));
		return Reply.ok("上报成功").value(id);
	}

	/** A check of a task/report (patrolTaskID = its id): records the result and answers the check id. */
	private Reply checkReport(Map<String, String> p) {
		Map<String, Object> rep = find("reports", "RID", p.get("patrolTaskID"));
		if (rep == null) {
			return Reply.error(1000, "核查任务不存在:" + p.get("patrolTaskID"));
		}
		boolean ok = num(p.get("isOK")) == 1;
		long checkId = nextId("checks", "ID");
		table("checks").add(r("ID", checkId, "RID", rep.get("RID"), "ISOK", ok ? 1 : 0, "DESC", p.get("extendIn"),
				"X", dbl(p.get("coordX")), "Y", dbl(p.get("coordY")), "CT", new Date()));
		rep.put("SID", ok ? 4 : 3);
		rep.put("REO", str(p.get("extendIn")));
		rep.put("LUT", new Date());
		rep.put("PTIME", text(new Date()) + ".0");
		addProcess(num(rep.get("RID")), "核查", ok ? "核查属实" : "核查不属实", p.get("extendIn"));
		caseMessage(rep);
		return Reply.ok("核查成功").value(checkId);
	}

	/** The reporter's case message (type 5, read by getPublicDataList 26) for a case whose state changed. */
	private void caseMessage(Map<String, Object> rep) {
		table("messages").add(r("MD", nextId("messages", "MD"), "CP", rep.get("CP"), "CT", new Date(), "MT", "案件处理通知",
				"MC", "您上报的案件“" + str(rep.get("C")) + "”" + stateName(num(rep.get("SID"))) + "。", "MTP", 5,
				"MCP", rep.get("CP"), "PIC", ""));
	}

	private Reply delReport(Map<String, String> p) {
		Map<String, Object> rep = find("reports", "RID", p.get("reportID"));
		if (rep == null) {
			return Reply.error(-1, "案件不存在");
		}
		table("reports").remove(rep);
		return Reply.ok("删除成功").value(rep.get("RID"));
	}

	private Reply updateSatisfy(Map<String, String> p) {
		Map<String, Object> rep = find("reports", "RID", p.get("reportID"));
		if (rep == null || !same(rep.get("CP"), p.get("cellPhone"))) {
			return Reply.error(-1, "案件不存在");
		}
		int satisfy = num(p.get("satisfyID"));
		rep.put("STID", satisfy);
		rep.put("STD", satisfy == 1 ? "满意" : satisfy == 2 ? "基本满意" : "不满意");
		rep.put("STC", p.get("commentDesc"));
		return Reply.ok("评论成功！").value(rep.get("RID"));
	}

	/** Reports (of one phone when given, of one type when typeID > 0), newest first; desc = total. */
	private Reply getPublicReportList(Map<String, String> p) {
		String phone = str(p.get("cellPhone"));
		int type = num(p.get("typeID"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rep : table("reports")) {
			if ((phone.length() == 0 || phone.equals(str(rep.get("CP")))) && (type <= 0 || num(rep.get("TID")) == type)) {
				list.add(rep);
			}
		}
		sort(list, "RT");
		Reply out = Reply.ok(String.valueOf(list.size()));
		for (Map<String, Object> rep : page(list, p)) {
			out.row(reportRow(rep));
		}
		return out;
	}

	/** A report row as PublicReportBO's map processor reads it (times as epoch milliseconds). */
	private Map<String, Object> reportRow(Map<String, Object> rep) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(rep);
		for (String k : new String[] { "RT", "LUT", "RET" }) {
			if (row.get(k) != null) {
				row.put(k, ms(row.get(k)));
			}
		}
		row.remove("UID");
		return row;
	}

	/** Counts of one phone's (or all) reports: totals and replied per type. */
	private Reply getReportNum(Map<String, String> p) {
		String phone = str(p.get("cellPhone"));
		int total = 0, back = 0;
		int[] replied = new int[4];
		for (Map<String, Object> rep : table("reports")) {
			if (phone.length() > 0 && !phone.equals(str(rep.get("CP")))) {
				continue;
			}
			total++;
			if (num(rep.get("SID")) >= 3) {
				back++;
				int t = num(rep.get("TID"));
				if (t >= 1 && t <= 3) {
					replied[t]++;
				}
			}
		}
		return Reply.ok("").row(r("totalNum", total, "totalBackNum", back, "mReportResponseCount", replied[1],
				"mSuggestResponseCount", replied[2], "mAdviceResponseCount", replied[3]));
	}

	/** Number of reports of a type by state. */
	private Reply statPublicMsg(Map<String, String> p) {
		int type = num(p.get("typeID"));
		Map<String, Integer> byState = new LinkedHashMap<String, Integer>();
		for (Map<String, Object> rep : table("reports")) {
			if (type <= 0 || num(rep.get("TID")) == type) {
				String state = stateName(num(rep.get("SID")));
				byState.put(state, byState.containsKey(state) ? byState.get(state) + 1 : 1);
			}
		}
		Reply rep = Reply.ok("");
		for (Map.Entry<String, Integer> e : byState.entrySet()) {
			rep.row(r("name", e.getKey(), "value", e.getValue()));
		}
		return rep;
	}

	private static String stateName(int sid) {
		switch (sid) {
		case 1: return "已受理";
		case 2: return "处置中";
		case 3: return "已回复";
		case 4: return "已办结";
		default: return "待受理";
		}
	}

	private void addProcess(long reportId, String action, String actDef, String detail) {
		table("processes").add(r("ID", nextId("processes", "ID"), "reportID", reportId, "ACTIONNAME", action,
				"HUMANNAME", "市民通", "ACTDEFNAME", actDef, "PTIME", new Date(), "DETAIL", detail == null ? "" : detail,
				"NEXTACTDEFNAME", "", "TITLE", action));
	}

	// ------------------------------------------------------------------ users and credits

	/** Users ranked by mark; extendIn = a phone selects that user; userTypeID > 0 selects volunteers of that type. */
	private Reply getPublicUser(Map<String, String> p) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(table("users"));
		sort(list, "M");
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("RN", i + 1);
		}
		String phone = str(p.get("extendIn"));
		int userType = num(p.get("userTypeID"));
		List<Map<String, Object>> hit = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : list) {
			if ((phone.length() == 0 || phone.equals(str(u.get("CP"))))
					&& (userType <= 0 || ("," + str(u.get("volTypes")) + ",").contains("," + userType + ","))) {
				hit.add(u);
			}
		}
		Reply rep = Reply.ok(String.valueOf(hit.size()));
		for (Map<String, Object> u : page(hit, p)) {
			rep.row(userRow(u));
		}
		return rep;
	}

	private Map<String, Object> userRow(Map<String, Object> u) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(u);
		row.put("CT", ms(u.get("CT")));
		row.put("LLT", text(u.get("LLT")));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		row.put("ISS", today.equals(str(u.get("signDay"))) ? 1 : 0);
		return row;
	}

	/** Parameters of publicNewUser and the user fields they are kept in (the others under their own names). */
	private static final String[] USER_FIELDS = { "personName", "UN", "cellPhone", "CP", "gender", "G", "password", "PWD",
			"certificateNo", "CNO", "age", "AGE", "humanName", "HN" };

	/**
	 * Registers a user (2: certificate taken) and answers the new user id; for a phone already
	 * registered answers 1, and with that user's password the sent fields replace the stored ones
	 * (the app saves profile and volunteer edits this way).
	 */
	private Reply publicNewUser(Map<String, String> p) {
		Map<String, Object> u = find("users", "CP", p.get("cellPhone"));
		Map<String, Object> other = str(p.get("certificateNo")).length() > 0 ? find("users", "CNO", p.get("certificateNo")) : null;
		if (other != null && other != u) {
			return Reply.error(2, "该身份证号已注册");
		}
		if (u != null && !same(u.get("PWD"), p.get("password"))) {
			return Reply.error(1, "该手机号已注册");
		}
		boolean known = u != null;
		if (!known) {
			u = r("UD", nextId("users", "UD"), "M", 0, "TM", 0, "GD", 1, "LV", 1, "CT", new Date());
			table("users").add(u);
		}
		for (Map.Entry<String, String> e : p.entrySet()) {
			int i = java.util.Arrays.asList(USER_FIELDS).indexOf(e.getKey());
			u.put(i >= 0 && i % 2 == 0 ? USER_FIELDS[i + 1] : e.getKey(), e.getValue());
		}
		// the status of each volunteer type in the app's form "类型_状态;…": the city office decides
		// it outside the app, so a type newly received waits (1, 待审核); a type no longer held is dropped
		String old = ";" + str(u.get("volInfoStr")) + ";";
		String vol = "";
		for (String t : str(u.get("volTypes")).split(",")) {
			t = t.trim();
			int at = old.indexOf(";" + t + "_");
			if (t.length() > 0) {
				vol += ";" + (at >= 0 ? old.substring(at + 1, old.indexOf(';', at + 1)) : t + "_1");
			}
		}
		u.put("volInfoStr", vol.length() > 0 ? vol.substring(1) : "");
		u.put("UT", new Date());
		return known ? Reply.error(1, "该手机号已注册，资料已更新") : Reply.ok("注册成功").value(u.get("UD"));
	}

	/**
	 * actionType 2: reset the password of the phone (3 done, 0 unknown phone); other actions update the
	 * user's name/certificate (5 done, 4 with the reason when the phone is unknown).
	 */
	private Reply userManage(Map<String, String> p) {
		Map<String, Object> u = find("users", "CP", p.get("cellPhone"));
		if (num(p.get("actionType")) == 2) {
			if (u == null) {
				return Reply.error(0, "用户不存在");
			}
			u.put("PWD", p.get("password"));
			return Reply.error(3, "密码已重置");
		}
		if (u == null) {
			return Reply.error(4, "用户不存在");
		}
		if (str(p.get("personName")).length() > 0 && !"null".equals(p.get("personName"))) {
			u.put("UN", p.get("personName"));
		}
		if (str(p.get("certificateNo")).length() > 0 && !"null".equals(p.get("certificateNo"))) {
			u.put("CNO", p.get("certificateNo"));
		}
		return Reply.error(5, "修改成功");
	}

	private Reply updatHumanPassword(Map<String, String> p) {
		Map<String, Object> u = find("users", "UD", p.get("userID"));
		if (u == null) {
			u = find("users", "CP", p.get("userID"));
		}
		if (u == null) {
			return Reply.error(-1, "用户不存在");
		}
		if (!same(u.get("PWD"), p.get("userPasswordOld"))) {
			return Reply.error(1, "原密码错误");
		}
		u.put("PWD", p.get("userPasswordNew"));
		return Reply.ok("密码修改成功").value(u.get("UD"));
	}

	/** Daily sign-in: +signInMark points once a day (-3 when already signed today). */
	private Reply signIn(Map<String, String> p) {
		Map<String, Object> u = find("users", "CP", p.get("cellPhone"));
		if (u == null) {
			return Reply.error(-1, "用户不存在");
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (today.equals(str(u.get("signDay")))) {
			return Reply.error(-3, "今天已签到");
		}
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		u.put("CTNDATE", yesterday.equals(str(u.get("signDay"))) ? num(u.get("CTNDATE")) + 1 : 1);
		u.put("signDay", today);
		int mark = num(config.get("signInMark"));
		addMark(u, mark, "每日签到");
		return Reply.ok("签到成功，积分+" + mark).value(u.get("M"));
	}

	private void addMark(Map<String, Object> u, int mark, String reason) {
		u.put("M", num(u.get("M")) + mark);
		if (mark > 0) {
			u.put("TM", num(u.get("TM")) + mark);
		}
		table("markRecords").add(r("MID", nextId("markRecords", "MID"), "CP", u.get("CP"), "MSN", reason, "M", mark,
				"RID", 0, "MS", new SimpleDateFormat("yyyy-MM").format(new Date()), "CT", new Date()));
	}

	private Reply submitCommunityInfo(Map<String, String> p) {
		Map<String, Object> u = find("users", "CP", p.get("cellPhone"));
		if (u == null) {
			return Reply.error(-1, "用户不存在");
		}
		u.put("districtID", p.get("districtID"));
		u.put("streetID", p.get("streetID"));
		u.put("communityID", p.get("communityID"));
		return Reply.ok("提交成功").value(u.get("UD"));
	}

	/** A phone's point records, newest first (CreditAddBO); desc = total. */
	private Reply getPublicUserMark(Map<String, String> p) {
		List<Map<String, Object>> list = select("markRecords", "CP", p.get("cellPhone"));
		sort(list, "CT");
		Reply rep = Reply.ok(String.valueOf(list.size()));
		for (Map<String, Object> m : page(list, p)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(m);
			row.put("CT", ms(m.get("CT")));
			rep.row(row);
		}
		return rep;
	}

	/** type 2: the exchange rules (CreditGuiZeBO); otherwise a phone's exchanges (CreditDelBO), desc = total. */
	private Reply getPublicMarkConvert(Map<String, String> p) {
		if (num(p.get("type")) == 2) {
			Reply rep = Reply.ok("");
			for (Map<String, Object> g : table("markRules")) {
				rep.row(new LinkedHashMap<String, Object>(g));
			}
			return rep;
		}
		List<Map<String, Object>> list = select("markConverts", "telPhone", p.get("cellPhone"));
		sort(list, "exchangedTime");
		Reply rep = Reply.ok(String.valueOf(list.size()));
		for (Map<String, Object> c : page(list, p)) {
			rep.row(new LinkedHashMap<String, Object>(c));
		}
		return rep;
	}

	/** Spends convertNum × rule points of the human (phone); answers the exchange id. */
	private Reply markConvert(Map<String, String> p) {
		Map<String, Object> u = find("users", "CP", p.get("human"));
		Map<String, Object> rule = find("markRules", "guiZeId", p.get("convertType"));
		if (u == null || rule == null) {
			return Reply.error(-1, "用户或兑换项不存在");
		}
		int count = Math.max(1, num(p.get("convertNum")));
		int cost = count * num(rule.get("needMark"));
		if (num(u.get("M")) < cost) {
			return Reply.error(-2, "积分不足");
		}
		addMark(u, -cost, "兑换" + str(rule.get("typeName")));
		long id = nextId("markConverts", "recordId");
		table("markConverts").add(r("recordId", id, "telPhone", u.get("CP"), "useCredit", cost, "exchangedCount", count,
				"exchangedUnit", rule.get("unitName"), "exchangedTypeName", rule.get("typeName"),
				"exchangedTime", text(new Date()), "state", "已受理"));
		return Reply.ok("兑换成功").value(id);
	}

	// ------------------------------------------------------------------ laws and updates

	private Reply getLawDicTypeList(Map<String, String> p) {
		int maxLevel = num(p.get("lawLevelID"));
		Reply rep = Reply.ok("");
		for (Map<String, Object> t : table("lawTypes")) {
			if (maxLevel <= 0 || num(t.get("level")) <= maxLevel) {
				rep.row(new LinkedHashMap<String, Object>(t));
			}
		}
		return rep;
	}

	/** Articles of one law (itemID = the law's type id). */
	private Reply getLawDicItemList(Map<String, String> p) {
		Reply rep = Reply.ok("");
		for (Map<String, Object> i : select("lawItems", "lawTypeID", p.get("itemID"))) {
			rep.row(new LinkedHashMap<String, Object>(i));
		}
		return rep;
	}

	/** The law data package when the client's version is older. */
	private Reply ruleUpdate(Map<String, String> p) {
		Map<String, Object> u = find("updates", "FN", p.get("fileName"));
		if (u == null || !newer(str(u.get("FV")), p.get("fileVersion"))) {
			return Reply.ok("");
		}
		return Reply.ok("").row(r("name", u.get("FN"), "version", u.get("FV"), "type", u.get("FT"),
				"installPath", u.get("FP"), "remark", u.get("R")));
	}

	/** names/vers: the items whose server version is newer than the client's. */
	private Reply getUpdateItems(Map<String, String> p) {
		String[] names = str(p.get("names")).split(",");
		String[] vers = str(p.get("vers")).split(",", -1);
		Reply rep = Reply.ok("");
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> u = find("updates", "FN", names[i]);
			if (u != null && newer(str(u.get("FV")), i < vers.length ? vers[i] : "")) {
				rep.row(update(u));
			}
		}
		return rep;
	}

	/** An update item with its size (FS, KB) taken from the file served for it: the APK, or the law SQL. */
	private Map<String, Object> update(Map<String, Object> u) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(u);
		byte[] file = "apk".equals(u.get("FN")) ? apk() : lawSql();
		row.put("FS", file == null ? 0 : (file.length + 1023) / 1024);
		return row;
	}

	/**
	 * The app's package served at {server}/update/publicinspect/PublicInspect.apk (the update and
	 * the share link): the file of the setting backend.apk, by default the package aapt builds
	 * (target/resources.ap_: the app's manifest and resources); null when there is none.
	 */
	public byte[] apk() {
		try {
			return java.nio.file.Files.readAllBytes(new File(System.getProperty("backend.apk", "target/resources.ap_")).toPath());
		} catch (java.io.IOException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ data lists

	/**
	 * typeID 3 volunteer activities (extends = count[_gps]), 4 one activity (extends = id), 9 an activity's
	 * comments (extends = id), 13 volunteers (extends = volType_lastTime), 16 a report's processing
	 * (extends = report id), 26 messages (extends = phone,lastTime), 27 check tasks (extends = certificate).
	 */
	private Reply getPublicDataList(Map<String, String> p) {
		int type = num(p.get("typeID"));
		String ext = str(p.get("extends"));
		String human = str(p.get("humanID"));
		switch (type) {
		case 3: {
			List<Map<String, Object>> acts = new ArrayList<Map<String, Object>>(table("volActs"));
			sort(acts, "STIME");
			Reply rep = Reply.ok(acts.size() + "," + text(new Date()));
			for (Map<String, Object> a : range(acts, p)) {
				rep.row(actRow(a, human));
			}
			return rep;
		}
		case 4: {
			Map<String, Object> a = find("volActs", "ACTID", ext);
			return a == null ? Reply.error(-1, "活动不存在") : Reply.ok("1," + text(new Date())).row(actRow(a, human));
		}
		case 9: {
			List<Map<String, Object>> comms = select("volComments", "ACTID", ext);
			sort(comms, "CTIME");
			Reply rep = Reply.ok(comms.size() + "," + text(new Date()));
			int floor = comms.size();
			for (Map<String, Object> c : range(comms, p)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(c);
				row.put("YLIKE", count("volLikes", "operID", c.get("CID"), "typeID", 2, "humanID", human) > 0 ? 1 : 0);
				row.put("floorid", floor--);
				rep.row(row);
			}
			return rep;
		}
		case 13: {
			String volType = ext.contains("_") ? ext.substring(0, ext.indexOf('_')) : ext;
			long since = ext.contains("_") ? (long) dbl(ext.substring(ext.indexOf('_') + 1)) : 0;
			Reply rep = Reply.ok(String.valueOf(System.currentTimeMillis()));
			for (Map<String, Object> u : table("users")) {
				Object changed = u.containsKey("UT") ? u.get("UT") : u.get("CT");
				// only the types the user is approved for (状态 2), an application still waiting is not listed
				String approved = "";
				for (String status : str(u.get("volInfoStr")).split(";")) {
					approved += status.endsWith("_2") ? status.substring(0, status.indexOf('_')) + "," : "";
				}
				if (("," + approved).contains("," + volType + ",")
						&& (changed instanceof Date ? ((Date) changed).getTime() : 0) > since) {
					// each type id followed by a comma, as the app's volunteer table is queried
					Map<String, Object> row = userRow(u);
					row.put("volTypes", approved);
					rep.row(row);
				}
			}
			return rep;
		}
		case 16: {
			List<Map<String, Object>> list = select("processes", "reportID", ext);
			Reply rep = Reply.ok(String.valueOf(list.size()));
			for (Map<String, Object> pr : list) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(pr);
				row.put("PTIME", ms(pr.get("PTIME")));
				rep.row(row);
			}
			return rep;
		}
		case 26: {
			String[] pair = ext.split(",", -1);
			Date since = pair.length > 1 ? parseTime(pair[1]) : null;
			Reply rep = Reply.ok("");
			for (Map<String, Object> m : table("messages")) {
				String phone = str(m.get("CP"));
				Date ct = (Date) m.get("CT");
				if ((phone.length() == 0 || phone.equals(pair[0])) && (since == null || ct == null || ct.after(since))) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(m);
					row.put("CT", ms(ct));
					rep.row(row);
				}
			}
			return rep;
		}
		case 27: {
			Reply rep = Reply.ok("");
			for (Map<String, Object> t : select("reports", "CHECKER", ext)) {
				if (num(t.get("SID")) < 4) {
					rep.row(reportRow(t));
				}
			}
			return rep;
		}
		default:
			return Reply.error(-1, "未知的数据类型:" + type);
		}
	}

	private Map<String, Object> actRow(Map<String, Object> a, String human) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(a);
		row.put("PINUM", count("volParts", "ACTID", a.get("ACTID")));
		row.put("LIKENUM", count("volLikes", "operID", a.get("ACTID"), "typeID", 1));
		row.put("COMMNUM", count("volComments", "ACTID", a.get("ACTID")));
		row.put("MYLIKE", count("volLikes", "operID", a.get("ACTID"), "typeID", 1, "humanID", human) > 0 ? 1 : 0);
		Map<String, Object> part = find2("volParts", "ACTID", a.get("ACTID"), "humanID", human);
		Date now = new Date();
		row.put("STATUS", now.before((Date) a.get("STIME")) ? 0 : now.after((Date) a.get("ETIME")) ? 2 : 1);
		// the user's sign-up state last, as the app reads both into one field (above 1 = joined)
		row.put("PISTATEID", part == null ? 0 : 2);
		return row;
	}

	/** partInType 1 join, 0 quit. */
	private Reply partInActivity(Map<String, String> p) {
		Map<String, Object> a = find("volActs", "ACTID", p.get("activityID"));
		if (a == null) {
			return Reply.error(-1, "活动不存在");
		}
		Map<String, Object> part = find2("volParts", "ACTID", a.get("ACTID"), "humanID", str(p.get("humanID")));
		if (num(p.get("partInType")) == 0) {
			table("volParts").remove(part);
		} else if (part == null) {
			if (count("volParts", "ACTID", a.get("ACTID")) >= num(a.get("PNUM"))) {
				return Reply.error(-2, "报名人数已满");
			}
			table("volParts").add(r("ACTID", a.get("ACTID"), "humanID", str(p.get("humanID")), "CT", new Date()));
		}
		return Reply.ok("").value(count("volParts", "ACTID", a.get("ACTID")));
	}

	private Reply commentActivity(Map<String, String> p) {
		if (find("volActs", "ACTID", p.get("activityID")) == null || str(p.get("comment")).trim().length() == 0) {
			return Reply.error(-1, "活动不存在或评论为空");
		}
		Map<String, Object> u = find("users", "UD", p.get("humanID"));
		long id = nextId("volComments", "CID");
		table("volComments").add(r("CID", id, "ACTID", num(p.get("activityID")), "TEL", u == null ? p.get("humanID") : u.get("CP"),
				"RCI", num(p.get("refCommentID")), "COMM", p.get("comment"), "CTIME", new Date(), "IT", 0));
		return Reply.ok("").value(id);
	}

	/** typeID 1 likes an activity, 2 a comment; a second like of the same human takes it back. */
	private Reply modifyLike(Map<String, String> p) {
		Map<String, Object> like = find2("volLikes", "operID", p.get("operID"), "humanID", str(p.get("humanID")));
		if (like != null && num(like.get("typeID")) == num(p.get("typeID"))) {
			table("volLikes").remove(like);
		} else {
			table("volLikes").add(r("operID", num(p.get("operID")), "humanID", str(p.get("humanID")), "typeID", num(p.get("typeID"))));
		}
		return Reply.ok("").value(count("volLikes", "operID", p.get("operID"), "typeID", p.get("typeID")));
	}

	// ------------------------------------------------------------------ surveys

	private Reply getPublicSurveyList(Map<String, String> p) {
		String human = str(p.get("human"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(table("surveys"));
		sort(list, "CT");
		Reply rep = Reply.ok(String.valueOf(list.size()));
		for (Map<String, Object> s : page(list, p)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(s);
			row.put("HN", countDistinct("answers", "SID", s.get("SID"), "human"));
			row.put("AF", find2("answers", "SID", s.get("SID"), "human", human) == null ? 0 : 1);
			for (String k : new String[] { "CT", "ST", "ET" }) {
				row.put(k, ms(s.get(k)));
			}
			rep.row(row);
		}
		rep.resultStr = surveyListXml(rep.rows);
		return rep;
	}

	/** The SAX list reads the times as text. */
	private static String surveyListXml(List<Map<String, Object>> rows) {
		Reply x = new Reply();
		for (Map<String, Object> row : rows) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>(row);
			for (String k : new String[] { "CT", "ST", "ET" }) {
				copy.put(k, copy.get(k) instanceof Long ? new Date((Long) copy.get(k)) : copy.get(k));
			}
			x.row(copy);
		}
		return x.resultString();
	}

	/** Questions of a survey with their items (nested "items" for ZY, one row per item in the XML; IR the human's answer text); desc = 1 while the human may still answer, 0 once he took part (VoteActivity). */
	private Reply getPublicSurveyInfo(Map<String, String> p) {
		String sid = p.get("surveyID");
		String human = str(p.get("human"));
		boolean took = find2("answers", "SID", sid, "human", human) != null;
		Reply rep = Reply.ok(took ? "0" : "1");
		Reply flat = new Reply();
		List<Map<String, Object>> qs = select("questions", "SID", sid);
		sort(qs, "-QO");
		for (Map<String, Object> q : qs) {
			Map<String, Object> row = r("QID", q.get("QID"), "QN", q.get("QN"), "QT", q.get("QT"), "QO", q.get("QO"));
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> it : select("items", "QID", q.get("QID"))) {
				Map<String, Object> mine = find2("answers", "IID", it.get("IID"), "human", human);
				Map<String, Object> item = r("IID", it.get("IID"), "ITN", it.get("ITN"), "IO", it.get("IO"), "PIC", it.get("PIC"),
						"NUM", count("answers", "IID", it.get("IID")), "IR", mine == null ? "" : mine.get("result"));
				items.add(item);
				Map<String, Object> f = new LinkedHashMap<String, Object>(row);
				f.putAll(item);
				flat.row(f);
			}
			row.put("items", items);
			rep.row(row);
		}
		rep.resultStr = flat.resultString();
		return rep;
	}

	/** Answers of one question's items (SurveyResultDataSAXHandler), newest first. */
	private Reply getPublicQuestionResult(Map<String, String> p) {
		Reply rep = Reply.ok("");
		List<Map<String, Object>> answers = select("answers", "QID", p.get("questionID"));
		sort(answers, "CT");
		for (Map<String, Object> a : page(answers, p)) {
			Map<String, Object> it = find("items", "IID", a.get("IID"));
			rep.row(r("IID", a.get("IID"), "ITN", it == null ? "" : it.get("ITN"), "IO", it == null ? 0 : it.get("IO"),
					"RID", a.get("ID"), "CP", a.get("human"), "ISS", 1, "C", a.get("result"), "CON", a.get("result"),
					"CT", a.get("CT"), "PIC", it == null ? "" : it.get("PIC")));
		}
		return rep;
	}

	/** itemIDs and results are comma lists of the chosen items and their texts; one answer per survey and human. */
	private Reply surveyReport(Map<String, String> p) {
		String sid = p.get("surveyID");
		String human = str(p.get("human"));
		if (find("surveys", "SID", sid) == null) {
			return Reply.error(-1, "问卷不存在");
		}
		if (find2("answers", "SID", sid, "human", human) != null) {
			return Reply.error(-3, "已经参与过该调查");
		}
		String[] ids = str(p.get("itemIDs")).split(",");
		String[] results = str(p.get("results")).split(",", -1);
		for (int i = 0; i < ids.length; i++) {
			Map<String, Object> item = find("items", "IID", ids[i]);
			if (item == null) {
				continue;
			}
			table("answers").add(r("ID", nextId("answers", "ID"), "SID", num(sid), "QID", item.get("QID"), "IID", item.get("IID"),
					"human", human, "result", i < results.length ? results[i] : "", "CT", new Date()));
		}
		return Reply.ok("提交成功").value(sid);
	}

	// ------------------------------------------------------------------ places and catalogs

	/**
	 * Rows of a catalog table: mainTypeID/subTypeID filter MID/SID when > 0, condition matches the given
	 * text fields, typeIDs filters PT; startID pages after that ID (10 a page).
	 */
	private Reply catalog(String table, Map<String, String> p, String... textKeys) {
		int mid = num(p.get("mainTypeID"));
		int sid = num(p.get("subTypeID"));
		long start = (long) dbl(p.get("startID"));
		String cond = str(p.get("condition"));
		if ("null".equals(cond)) {
			cond = "";
		}
		String types = "," + str(p.get("typeIDs")) + ",";
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : table(table)) {
			boolean hit = (mid <= 0 || num(rec.get("MID")) == mid) && (sid <= 0 || num(rec.get("SID")) == sid)
					&& (types.equals(",,") || types.contains("," + num(rec.get("PT")) + ","))
					&& (long) dbl(rec.get("ID")) > start;
			boolean textHit = cond.length() == 0;
			for (String k : textKeys) {
				textHit |= str(rec.get(k)).contains(cond);
			}
			if (hit && textHit) {
				list.add(rec);
			}
		}
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(dbl(a.get("ID")), dbl(b.get("ID")));
			}
		});
		Reply rep = Reply.ok(String.valueOf(list.size()));
		for (Map<String, Object> rec : list.subList(0, Math.min(10, list.size()))) {
			rep.row(new LinkedHashMap<String, Object>(rec));
		}
		return rep;
	}

	/**
	 * Two-level type lists: mainTypeID 0 gives one row per main type (TID 0, so the app shows MN),
	 * paged by MID; otherwise the sub types of that main type, paged by SID. startID is the last key shown.
	 */
	private Reply typeList(String table, Map<String, String> p) {
		int mid = num(p.get("mainTypeID"));
		long start = (long) dbl(p.get("startID"));
		String cond = str(p.get("condition"));
		if ("null".equals(cond)) {
			cond = "";
		}
		final String key = mid <= 0 ? "MID" : "SID";
		Map<Object, Map<String, Object>> rows = new LinkedHashMap<Object, Map<String, Object>>();
		for (Map<String, Object> rec : table(table)) {
			boolean hit = (mid <= 0 || num(rec.get("MID")) == mid) && (long) dbl(rec.get(key)) > start
					&& str(rec.get(mid <= 0 ? "MN" : "SN")).contains(cond);
			if (hit && !rows.containsKey(num(rec.get(key)))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(rec);
				if (mid <= 0) {
					row.put("TID", 0);
				}
				rows.put(num(rec.get(key)), row);
			}
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(rows.values());
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(dbl(a.get(key)), dbl(b.get(key)));
			}
		});
		Reply rep = Reply.ok(String.valueOf(list.size()));
		for (Map<String, Object> rec : list.subList(0, Math.min(10, list.size()))) {
			rep.row(rec);
		}
		return rep;
	}

	private Reply byId(String table, String id) {
		Map<String, Object> rec = find(table, "ID", id);
		return rec == null ? Reply.error(-1, "记录不存在:" + id) : Reply.ok("").row(new LinkedHashMap<String, Object>(rec));
	}

	/** POIs within searchR metres of (latitude, lontitude) (microdegrees when over 200) whose name, address or description holds the keyword extendIn, nearest first. */
	private Reply searchPublicPOI(Map<String, String> p) {
		double lat = deg(dbl(p.get("latitude"))), lon = deg(dbl(p.get("lontitude")));
		double radius = dbl(p.get("searchR"));
		int max = num(p.get("maxCount"));
		String types = "," + str(p.get("typeIDs")) + ",";
		String key = "null".equals(p.get("extendIn")) ? "" : str(p.get("extendIn"));
		final Map<Map<String, Object>, Double> dist = new LinkedHashMap<Map<String, Object>, Double>();
		for (Map<String, Object> poi : table("pois")) {
			double d = distance(lat, lon, deg(dbl(poi.get("LAT"))), deg(dbl(poi.get("LON"))));
			boolean named = (str(poi.get("PN")) + str(poi.get("ADR")) + str(poi.get("SD"))).contains(key);
			if ((types.equals(",,") || types.contains("," + num(poi.get("PT")) + ",")) && (radius <= 0 || d <= radius) && named) {
				dist.put(poi, d);
			}
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(dist.keySet());
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(dist.get(a), dist.get(b));
			}
		});
		Reply rep = Reply.ok(String.valueOf(list.size()));
		for (Map<String, Object> poi : list.subList(0, max > 0 ? Math.min(max, list.size()) : list.size())) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(poi);
			row.put("LUT", text(poi.get("LUT")));
			rep.row(row);
		}
		return rep;
	}

	/** Numbers of POIs of types 0..3 (N0..N3: the app reads type i at index i) within searchR metres of the point. */
	private Reply getPublicPOINum(Map<String, String> p) {
		double lat = deg(dbl(p.get("latitude"))), lon = deg(dbl(p.get("lontitude")));
		double radius = dbl(p.get("searchR"));
		int[] n = new int[4];
		for (Map<String, Object> poi : table("pois")) {
			int t = num(poi.get("PT"));
			if (t >= 0 && t < 4 && (radius <= 0 || distance(lat, lon, deg(dbl(poi.get("LAT"))), deg(dbl(poi.get("LON")))) <= radius)) {
				n[t]++;
			}
		}
		return Reply.ok("").row(r("N0", n[0], "N1", n[1], "N2", n[2], "N3", n[3]));
	}

	/**
	 * The Tongzhou bike service (PublicPOIDAO, city 2951): {LATITUDE, LONGITUDE (degrees), DISTANCE (m),
	 * PAGE_INDEX, PAGE_SIZE} gives the bike sites (POI type 6) within DISTANCE, nearest first, as
	 * {RETURN_CODE, RETURN_DATA: {LIST: [{SITE_ID, SITE_NAME, ADDRESS, LAT, LNG (microdegrees), BIKE_LEFT, BIKE_EMPTY, DISTANCE}]}}.
	 */
	public synchronized String bikeSites(String bizData) {
		Map<String, Object> q = map(new Gson().fromJson(bizData, Map.class));
		double lat = dbl(q.get("LATITUDE")), lon = dbl(q.get("LONGITUDE")), radius = dbl(q.get("DISTANCE"));
		List<Map<String, Object>> sites = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> poi : select("pois", "PT", 6)) {
			long d = Math.round(distance(lat, lon, deg(dbl(poi.get("LAT"))), deg(dbl(poi.get("LON")))));
			if (d <= radius) {
				sites.add(r("SITE_ID", num(poi.get("ID")), "SITE_NAME", poi.get("PN"), "ADDRESS", poi.get("ADR"),
						"LAT", Math.round(deg(dbl(poi.get("LAT"))) * 1e6), "LNG", Math.round(deg(dbl(poi.get("LON"))) * 1e6),
						"BIKE_LEFT", num(poi.get("BIKE_LEFT")), "BIKE_EMPTY", num(poi.get("BIKE_EMPTY")), "DISTANCE", d));
			}
		}
		sort(sites, "-DISTANCE");
		int size = Math.max(1, num(q.get("PAGE_SIZE"))), from = Math.min(sites.size(), num(q.get("PAGE_INDEX")) * size);
		Map<String, Object> out = r("RETURN_CODE", 0, "RETURN_DATA", r("LIST", sites.subList(from, Math.min(sites.size(), from + size))));
		return new Gson().toJson(out);
	}

	/** A rating (level) and comment of a POI; the POI's level becomes the mean rating. */
	private Reply updatePOIComment(Map<String, String> p) {
		Map<String, Object> poi = find("pois", "PID", p.get("poiID"));
		if (poi == null) {
			return Reply.error(-1, "地点不存在");
		}
		table("poiComments").add(r("PID", poi.get("PID"), "level", num(p.get("level")), "C", p.get("commentDesc"),
				"CP", p.get("cellPhone"), "CT", new Date()));
		double sum = 0;
		List<Map<String, Object>> all = select("poiComments", "PID", poi.get("PID"));
		for (Map<String, Object> c : all) {
			sum += num(c.get("level"));
		}
		poi.put("LVL", (int) Math.round(sum / all.size()));
		return Reply.ok("评价成功").value(poi.get("LVL"));
	}

	/** Web sites of a group (groupID), paged after startID. */
	private Reply getPublicOfficialDataList(Map<String, String> p) {
		long start = (long) dbl(p.get("startID"));
		Reply rep = Reply.ok("");
		for (Map<String, Object> w : select("websites", "groupID", p.get("groupID"))) {
			if ((long) dbl(w.get("ID")) > start) {
				rep.row(new LinkedHashMap<String, Object>(w));
			}
		}
		return rep;
	}

	/** Service windows of a business type; without typeID the approval items; desc = total. */
	private Reply getServiceWindow(Map<String, String> p) {
		List<Map<String, Object>> list = p.containsKey("typeID") ? select("serviceWindows", "typeID", p.get("typeID"))
				: table("serviceItems");
		Reply rep = Reply.ok(String.valueOf(list.size()));
		for (Map<String, Object> w : list) {
			rep.row(new LinkedHashMap<String, Object>(w));
		}
		return rep;
	}

	/** Approval records whose project name contains queryStr and whose time lies in [startDate, endDate]; desc = total. */
	private Reply xzspQuery(Map<String, String> p) {
		String q = str(p.get("queryStr"));
		String from = str(p.get("startDate")), to = str(p.get("endDate"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : table("approvals")) {
			String day = text(a.get("trans_act_time"));
			if (str(a.get("project_name")).contains(q) && (from.length() == 0 || day.compareTo(from) >= 0)
					&& (to.length() == 0 || day.substring(0, Math.min(day.length(), to.length())).compareTo(to) <= 0)) {
				list.add(a);
			}
		}
		int pageNo = Math.max(1, num(p.get("currentPage")));
		int size = Math.max(1, num(p.get("numberPage")));
		Reply rep = Reply.ok(String.valueOf(list.size()));
		for (int i = (pageNo - 1) * size; i < Math.min(list.size(), pageNo * size); i++) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(list.get(i));
			row.put("trans_act_time", text(row.get("trans_act_time")));
			rep.row(row);
		}
		return rep;
	}

	/** Car parks within the search radius of x/y (BD-09 × 1e6), nearest first. */
	private Reply getPoiParkPot(Map<String, String> p) {
		double lat = dbl(p.get("x")) / 1e6, lon = dbl(p.get("y")) / 1e6;
		int radius = num(config.get("parkSearchR"));
		Reply rep = Reply.ok("");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> park : table("parkPots")) {
			if (distance(lat, lon, dbl(park.get("LAT")), dbl(park.get("LON"))) <= radius) {
				list.add(park);
			}
		}
		for (Map<String, Object> park : list) {
			// the app reads the BD09 coordinates in millionths of a degree
			Map<String, Object> row = new LinkedHashMap<String, Object>(park);
			row.put("LAT", Math.round(dbl(park.get("LAT")) * 1e6));
			row.put("LON", Math.round(dbl(park.get("LON")) * 1e6));
			rep.row(row);
		}
		rep.data.put("searchR", radius);
		return rep;
	}

	// ------------------------------------------------------------------ generic SQL, IM, monitoring

	private static final Pattern SELECT = Pattern.compile(
			"(?is)\\s*select\\s+(.+?)\\s+from\\s+(?:\\w+\\.)?(\\w+)(?:\\s+where\\s+(.+?))?(?:\\s+order\\s+by\\s+(\\w+)(\\s+desc)?)?\\s*;?\\s*");
	private static final Pattern COND = Pattern.compile("(?i)\\s*(\\w+)\\s*(>=|<=|<>|!=|=|>|<)\\s*'?([^']*?)'?\\s*");

	/** select cols [as alias] from [schema.]dictionary table [where a op v [and …]] [order by col [desc]]. */
	private Reply execSQL(Map<String, String> p) {
		String sql = str(p.get("sSQL"));
		Matcher m = SELECT.matcher(sql);
		if (!m.matches() || !db.containsKey(m.group(2).toLowerCase())) {
			return Reply.error(-1, "不支持的查询:" + sql);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : table(m.group(2).toLowerCase())) {
			if (m.group(3) == null || matches(rec, m.group(3))) {
				list.add(rec);
			}
		}
		if (m.group(4) != null) {
			final String col = m.group(4);
			final int dir = m.group(5) == null ? 1 : -1;
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return dir * compareValues(get(a, col), get(b, col));
				}
			});
		}
		Reply rep = Reply.ok(String.valueOf(list.size()));
		for (Map<String, Object> rec : list) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String col : m.group(1).split(",")) {
				String[] parts = col.trim().split("(?i)\\s+as\\s+");
				row.put(parts.length > 1 ? parts[1].trim() : parts[0].trim(), get(rec, parts[0].trim()));
			}
			rep.row(row);
		}
		return rep;
	}

	private static boolean matches(Map<String, Object> rec, String where) {
		for (String c : where.split("(?i)\\s+and\\s+")) {
			Matcher m = COND.matcher(c);
			if (!m.matches()) {
				return false;
			}
			int cmp = compareValues(get(rec, m.group(1)), m.group(3));
			String op = m.group(2);
			boolean ok = op.equals("=") ? cmp == 0 : op.equals(">") ? cmp > 0 : op.equals("<") ? cmp < 0
					: op.equals(">=") ? cmp >= 0 : op.equals("<=") ? cmp <= 0 : cmp != 0;
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/** IM messages sent over SOAP (the IM server relays them; nothing here reads them back): answers their number. */
	private Reply sendIMMsg(Map<String, String> p) {
		List<?> msgs = new Gson().fromJson(str(p.get("msgs")), List.class);
		return Reply.ok("").value(msgs == null ? 0 : msgs.size());
	}

	// ------------------------------------------------------------------ media and HTTP requests

	/**
	 * reqType requests of the app (ZY post/getdata and the plain HTTP route): uploadMedia (file bytes of
	 * a report's media; the report's MEDIASTR lists them), uploadHeadImage, uploadToHttpUrl,
	 * sendIdentifyCode (a code is made and answered).
	 */
	public synchronized Reply post(String reqType, Map<String, String> p, byte[] file) {
		if ("uploadMedia".equals(reqType)) {
			Map<String, Object> rep = p.containsKey("reportID") ? find("reports", "RID", p.get("reportID"))
					: find("reports", "TASKNUM", p.get("taskNum"));
			if (rep == null) {
				return Reply.error(-1, "案件不存在").value("-1");
			}
			if (file == null || file.length == 0) {
				return Reply.error(-1, "多媒体内容为空");
			}
			String name = rep.get("RID") + "/" + str(p.get("mediaName"));
			media.put(name, file);
			String key = num(p.get("dealType")) == 1 ? "DEALMEDIASTR" : "MEDIASTR";
			String list = str(rep.get(key));
			if (!("," + list + ",").contains("," + name + ",")) {
				rep.put(key, list.length() == 0 ? name : list + "," + name);
			}
			return Reply.ok("上传成功").value(name);
		} else if ("uploadHeadImage".equals(reqType) || "uploadToHttpUrl".equals(reqType)) {
			if (file == null || file.length == 0) {
				return Reply.error(-1, "文件内容为空");
			}
			String owner = p.containsKey("sCellPhone") ? p.get("sCellPhone") : str(p.get("humanID"));
			// chat media (relationType 604) where IMChatUtil looks for them: /Public/Media/IM/<human id>/<file>
			String name = ("604".equals(p.get("relationType")) ? "Public/Media/IM/" : "head/") + owner + "/" + str(p.get("mediaName"));
			media.put(name, file);
			Map<String, Object> u = "uploadHeadImage".equals(reqType) ? find("users", "CP", owner) : find("users", "UD", owner);
			if (u != null && (reqType.equals("uploadHeadImage") || "1".equals(p.get("isHead")))) {
				u.put("HIMG", name);
			}
			return Reply.ok("上传成功").value(name);
		} else if ("sendIdentifyCode".equals(reqType)) {
			String phone = str(p.get("phoneNum"));
			if (!phone.matches("1\\d{10}")) {
				return Reply.error(-1, "手机号码格式不正确");
			}
			String code = String.valueOf(100000 + new java.util.Random().nextInt(900000));
			Reply rep = Reply.ok("验证码已发送").value(code);
			rep.data.put("identifyCode", code);
			return rep;
		}
		return Reply.error(-1, "未知的请求类型:" + reqType);
	}

	/** The law data of the store as the SQL file of a law update (one statement a line). */
	public synchronized byte[] lawSql() {
		StringBuilder sb = new StringBuilder("DELETE FROM LawDicType;\nDELETE FROM LawDicItem;\n");
		for (Map<String, Object> t : table("lawTypes")) {
			sb.append("INSERT INTO LawDicType (LawTypeID, LawTypeCode, LawTypeName, SeniorID, LawLevelID) VALUES (")
					.append(num(t.get("id"))).append(", ").append(sql(t.get("code"))).append(", ").append(sql(t.get("name")))
					.append(", ").append(num(t.get("parentId"))).append(", ").append(num(t.get("level"))).append(");\n");
		}
		for (Map<String, Object> i : table("lawItems")) {
			sb.append("INSERT INTO LawDicItem (LawItemID, LawTypeID, ArticleCode, ArticleContent, ClauseCode, ClauseContent, ")
					.append("ItemCode, ItemContent, LawLevelID) VALUES (").append(num(i.get("lawItemID"))).append(", ")
					.append(num(i.get("lawTypeID")));
			for (String k : new String[] { "articleCode", "articleContent", "clauseCode", "clauseContent", "itemCode", "itemContent" }) {
				sb.append(", ").append(sql(i.get(k)));
			}
			sb.append(", ").append(num(i.get("lawLevelID"))).append(");\n");
		}
		return sb.toString().getBytes(java.nio.charset.Charset.forName("UTF-8"));
	}

	private static String sql(Object v) {
		return "'" + str(v).replace("'", "''").replace("\n", " ") + "'";
	}

	/** downloadMedia: the bytes of mediaName (".thumb" asks for the same picture) or mediaNum; null when unknown. */
	public byte[] download(Map<String, String> p) {
		String name = p.containsKey("mediaName") ? str(p.get("mediaName")) : str(p.get("mediaNum"));
		if (name.endsWith(".thumb")) {
			name = name.substring(0, name.length() - ".thumb".length());
		}
		return media.get(name);
	}

	/** downloadHeadImage: the head picture uploaded by the user userID (user id or phone); null when none. */
	public synchronized byte[] headImage(Map<String, String> p) {
		Map<String, Object> u = find("users", "UD", p.get("userID"));
		if (u == null) {
			u = find("users", "CP", p.get("userID"));
		}
		return u == null || str(u.get("HIMG")).length() == 0 ? null : media.get(str(u.get("HIMG")));
	}

	// ------------------------------------------------------------------ store helpers

	List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = db.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			db.put(name, t);
		}
		return t;
	}

	Map<String, Object> find(String table, String key, Object value) {
		for (Map<String, Object> rec : table(table)) {
			if (same(rec.get(key), value)) {
				return rec;
			}
		}
		return null;
	}

	private Map<String, Object> find2(String table, String k1, Object v1, String k2, Object v2) {
		for (Map<String, Object> rec : table(table)) {
			if (same(rec.get(k1), v1) && same(rec.get(k2), v2)) {
				return rec;
			}
		}
		return null;
	}

	private List<Map<String, Object>> select(String table, Object... kv) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> rec : table(table)) {
			boolean hit = true;
			for (int i = 0; i + 1 < kv.length; i += 2) {
				hit &= same(rec.get((String) kv[i]), kv[i + 1]);
			}
			if (hit) {
				list.add(rec);
			}
		}
		return list;
	}

	private int count(String table, Object... kv) {
		return select(table, kv).size();
	}

	private int countDistinct(String table, String key, Object value, String field) {
		java.util.Set<String> seen = new java.util.HashSet<String>();
		for (Map<String, Object> rec : select(table, key, value)) {
			seen.add(str(rec.get(field)));
		}
		return seen.size();
	}

	private long nextId(String table, String key) {
		long max = 0;
		for (Map<String, Object> rec : table(table)) {
			max = Math.max(max, (long) dbl(rec.get(key)));
		}
		return max + 1;
	}

	/** Sorts descending by the given keys in turn ("-KEY" ascending). */
	private static void sort(List<Map<String, Object>> list, final String... keys) {
		Collections.sort(list, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				for (String k : keys) {
					boolean asc = k.startsWith("-");
					String key = asc ? k.substring(1) : k;
					int c = compareValues(a.get(key), b.get(key));
					if (c != 0) {
						return asc ? c : -c;
					}
				}
				return 0;
			}
		});
	}

	/** pageNo (1-based) × pageRecCount, or startNum..endNum, or everything. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> list, Map<String, String> p) {
		int size = num(p.get("pageRecCount"));
		if (size > 0) {
			int from = (Math.max(1, num(p.get("pageNo"))) - 1) * size;
			return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
		}
		return range(list, p);
	}

	/** startNum..endNum are 1-based row numbers, both included (VolActDAO pages from 1). */
	private static List<Map<String, Object>> range(List<Map<String, Object>> list, Map<String, String> p) {
		int from = Math.max(0, num(p.get("startNum")) - 1);
		int to = num(p.get("endNum"));
		to = to <= 0 ? list.size() : Math.min(to, list.size());
		return from >= to ? new ArrayList<Map<String, Object>>() : list.subList(from, to);
	}

	private static Object get(Map<String, Object> rec, String col) {
		for (Map.Entry<String, Object> e : rec.entrySet()) {
			if (e.getKey().equalsIgnoreCase(col)) {
				return e.getValue();
			}
		}
		return null;
	}

	private static int compareValues(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Date && b instanceof Date) {
			return ((Date) a).compareTo((Date) b);
		}
		String sa = text(a), sb = text(b);
		try {
			return Double.compare(Double.parseDouble(sa), Double.parseDouble(sb));
		} catch (NumberFormatException e) {
			return sa.compareTo(sb);
		}
	}

	/** Identifiers compared as text (a phone + time uniqueID has more digits than a double keeps). */
	private static boolean same(Object a, Object b) {
		return a != null && b != null && text(a).equals(text(b));
	}

	/** Version a newer than b (numeric parts compared); an empty b is not compared. */
	private static boolean newer(String a, String b) {
		if (b == null || b.length() == 0 || a.length() == 0) {
			return false;
		}
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (c != 0) {
				return c > 0;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	static String str(Object o) {
		return o == null ? "" : text(o);
	}

	static int num(Object o) {
		return (int) dbl(o);
	}

	static double dbl(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return Double.parseDouble(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Long ms(Object date) {
		return date instanceof Date ? ((Date) date).getTime() : null;
	}

	private static Date parseTime(String s) {
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" }) {
			try {
				return new SimpleDateFormat(f).parse(s.trim());
			} catch (ParseException e) {
				// next format
			}
		}
		try {
			return new Date(Long.parseLong(s.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static double deg(double v) {
		return Math.abs(v) > 200 ? v / 1e6 : v;
	}

	/** Metres between two points given in degrees. */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}
}
