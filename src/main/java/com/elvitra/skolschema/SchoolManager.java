/*
 * Loads a JSON catalogue of schools grouped under short keys, plus server-supplied settings, and
 * serves them through static getters. load tries a primary URL and then a fallback server with
 * conditional If-Modified-Since requests, parses the body with Moshi and writes it to a local
 * cache; loadFromCache rebuilds the same state from that file. Both fill the shared static fields
 * schoolsByType, changesMap and infoDto and set loaded, which later calls check to skip work.
 * Getters that call reload may trigger that loading; the rest read infoDto as it stands and fall
 * back to built-in values when it or a field is null.
 */
package com.elvitra.skolschema;

import android.content.Context;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import okhttp3.Request;
import okhttp3.Response;

public class SchoolManager {
	/**
	 * Raw-typed; holds the _changes object of the last parsed catalogue, or null.
	 */
	private static Map changesMap;

	// Field names are the JSON keys
	private static class SchoolsDTO {
		/**
		 * Each map is one group of schools keyed by string; a group missing from the JSON stays
		 * null.
		 */
		Map<String, School> K;
		Map<String, School> W;
		Map<String, School> I;
		Map<String, School> X;
		Map<String, School> N;
		Map<String, School> Z;
		Map<String, School> F;
		Map<String, School> H;
		Map<String, School> G;
		Map<String, School> BD;
		Map<String, School> M;
		Map<String, School> AB;
		Map<String, School> D;
		Map<String, School> C;
		Map<String, School> S;
		Map<String, School> AC;
		Map<String, School> Y;
		Map<String, School> U;
		Map<String, School> O;
		Map<String, School> T;
		Map<String, School> E;
		/**
		 * Read from the JSON key Foreign but stored in schoolsByType under FOREIGN.
		 */
		Map<String, School> Foreign;

		Map<String, String> _changes;
		InfoDTO _info;
	}

	private static class InfoDTO {
		/**
		 * URL overrides; each matching get...Url method uses a built-in address whenever one is
		 * null.
		 */
		String fnsSelectionUrl;
		String fnsRenderUrl;
		String fnsSignatureUrl;
		String fnsKeyUrl;
		String fnsYearsUrl;
		String selectionUrl;
		String renderUrl;
		String signatureUrl;
		String keyUrl;
		String yearsUrl;

		/**
		 * Header maps chosen by getHeaders per fns flag and SHeaderType; null ones fall back to
		 * the static defaults.
		 */
		Map<String, String> headers;
		Map<String, String> headersSel;
		Map<String, String> headersRen;
		Map<String, String> headersSig;
		Map<String, String> headersKey;
		Map<String, String> headersYea;
		Map<String, String> headersFns;
		Map<String, String> headersFnsSel;
		Map<String, String> headersFnsRen;
		Map<String, String> headersFnsSig;
		Map<String, String> headersFnsKey;
		Map<String, String> headersFnsYea;

		boolean fmm;
		boolean fmmFns;
		/**
		 * Integer switches read by the shouldForce methods; each counts as on only above
		 * 102030012, so an absent value (0) is off.
		 */
		int forceCacheS;
		int forceCacheFnsS;
		int forceSrvSelS;
		int forceSrvRenS;
		int forceSrvFnsSelS;
		int forceSrvFnsRenS;
		int forceXROffS;
		int forceXROffFnsS;
		boolean frk;
		boolean frkFns;
		/**
		 * Error-string maps searched by lookupErrorString, most specific first.
		 */
		Map<String, String> errstrs;
		Map<String, String> errstrsSel;
		Map<String, String> errstrsRen;
		Map<String, String> errstrsSelS;
		Map<String, String> errstrsRenS;
		Map<String, String> errstrsFns;
		Map<String, String> errstrsFnsSel;
		Map<String, String> errstrsFnsRen;
		Map<String, String> errstrsFnsSelS;
		Map<String, String> errstrsFnsRenS;
		/**
		 * Scale factors; values below 0.1, including an absent 0, are replaced by the getters'
		 * defaults.
		 */
		float usclS;
		float usclxrS;
		float rsclS;
		float rsclxrS;
	}

	/**
	 * Group key to map of schools, in the insertion order used by load; null until a load or cache
	 * read succeeds.
	 */
	private static Map schoolsByType;
	private static InfoDTO infoDto;
	/**
	 * Set only after a successful parse; lets load and loadFromCache return early.
	 */
	private static boolean loaded = false;

	static void load(Context context, boolean forceCheck, boolean forceReload) {
		// Returns at once when a catalogue is already loaded, unless forceCheck asks for a recheck
		// with the server.
		if (!forceCheck && loaded && schoolsByType != null)
			return;

		String data = null;
		String lastModified = null;
		SchoolsDTO schoolsDto = null;
		boolean success = false;
		try {
			String ifModifiedString = null;
			// With forceReload no stored date is read, so the request carries no If-Modified-Since
			// header.
			if (!forceReload)
				ifModifiedString = Common.readLastModified(context, "c_schools_v6.info");

			try {
				Request.Builder reqbld = new Request.Builder()
						.url("https://objects.storage.example/timetables/schools_v6.json");
				if (ifModifiedString != null)
					reqbld.header("If-Modified-Since", ifModifiedString);
				Request request = reqbld.get().build();

				Response response = DataFetcher.executeRequest(context, DataFetcher.getDefaultClient(), request);
				if (response.code() == 304) {
					// Not modified: use the cached copy, or fetch again unconditionally if that fails
					if (!loadFromCache(context, false)) {
						// Reached only when the cache read failed; with data already loaded,
						// loadFromCache returns true without reading, so a 304 during a forced
						// check keeps the in-memory catalogue.
						reqbld.removeHeader("If-Modified-Since");
						request = reqbld.get().build();
						response = DataFetcher.executeRequest(context, DataFetcher.getDefaultClient(), request);
					}
				}
				// A second 304 after the unconditional retry leaves schoolsDto null, and load
				// returns below without changing state.
				if (response.code() != 304) {
					// The raw text is kept so it can be written to the cache file after parsing.
					data = response.body().string();
					lastModified = response.header("Last-Modified");

					Moshi moshi = new Moshi.Builder().build();
					JsonAdapter<SchoolsDTO> jsonAdapter = moshi.adapter(SchoolsDTO.class);
					schoolsDto = jsonAdapter.fromJson(data);
				}
			} catch (Exception ex) {
				// Any failure on the primary server, including a parse error or a missing body,
				// moves on to the fallback server with its own client.
				Common.logException(ex);
				// Try the fall-back request to the server
				try {
					Request.Builder reqbld = new Request.Builder()
							.url("https://schools.timetables.example/schools_v6.json");
					if (!forceReload && ifModifiedString != null)
						reqbld.header("If-Modified-Since", ifModifiedString);
					Request request = reqbld.get().build();

					Response response = DataFetcher.executeRequest(context, DataFetcher.getAppServerClient(), request);
					if (response.code() == 304) {
						// Not modified: use the cached copy, or fetch again unconditionally if that fails
						if (!loadFromCache(context, false)) {
							reqbld.removeHeader("If-Modified-Since");
							request = reqbld.get().build();
							response = DataFetcher.executeRequest(context, DataFetcher.getAppServerClient(), request);
						}
					}
					if (response.code() != 304) {
						data = response.body().string();
						lastModified = response.header("Last-Modified");

						Moshi moshi = new Moshi.Builder().build();
						JsonAdapter<SchoolsDTO> jsonAdapter = moshi.adapter(SchoolsDTO.class);
						schoolsDto = jsonAdapter.fromJson(data);
					}
				} catch (Exception fallbackEx) {
					// When both servers fail, whatever cached copy exists is used and load returns
					// without setting success.
					Common.logException(fallbackEx);
					loadFromCache(context, false);
					return;
				}
			}
			// Null here after a 304 served from cache, for example; the cache read has already
			// filled the shared state.
			if (schoolsDto == null)
				return;

			success = true;
			// Same 22 groups, keys and order as loadFromCache; a new group has to be added to
			// SchoolsDTO and to both lists.
			schoolsByType = new LinkedHashMap<>(22);
			schoolsByType.put("K", schoolsDto.K);
			schoolsByType.put("W", schoolsDto.W);
			schoolsByType.put("I", schoolsDto.I);
			schoolsByType.put("X", schoolsDto.X);
			schoolsByType.put("N", schoolsDto.N);
			schoolsByType.put("Z", schoolsDto.Z);
			schoolsByType.put("F", schoolsDto.F);
			schoolsByType.put("H", schoolsDto.H);
			schoolsByType.put("G", schoolsDto.G);
			schoolsByType.put("BD", schoolsDto.BD);
			schoolsByType.put("M", schoolsDto.M);
			schoolsByType.put("AB", schoolsDto.AB);
			schoolsByType.put("D", schoolsDto.D);
			schoolsByType.put("C", schoolsDto.C);
			schoolsByType.put("S", schoolsDto.S);
			schoolsByType.put("AC", schoolsDto.AC);
			schoolsByType.put("Y", schoolsDto.Y);
			schoolsByType.put("U", schoolsDto.U);
			schoolsByType.put("O", schoolsDto.O);
			schoolsByType.put("T", schoolsDto.T);
			schoolsByType.put("E", schoolsDto.E);
			schoolsByType.put("FOREIGN", schoolsDto.Foreign);

			changesMap = schoolsDto._changes;
			infoDto = schoolsDto._info;

			// Only bodies over 10240 characters are written, matching the size check in
			// loadFromCache; shorter ones are used in memory but never cached.
			if (data != null && data.length() > 10240) { // Don't cache empty results
				try {
					File infoFile = new File(context.getFilesDir(), "c_schools_v6.info");
					File jsonFile = new File(context.getFilesDir(), "c_schools_v6.json");
					// The info file holds Common.parseHttpDate of the Last-Modified header divided
					// by 1000, and is the file Common.readLastModified reads on the next load.
					if (!infoFile.exists()) infoFile.createNewFile();
					if (!jsonFile.exists()) jsonFile.createNewFile();
					// The JSON is written before the info file, so a failure between the two
					// leaves new data paired with the old date.
					PrintWriter out = new PrintWriter(jsonFile);
					out.write(data);
					out.flush();
					out.close();
					out = new PrintWriter(infoFile);
					out.write(String.valueOf(Common.parseHttpDate(lastModified) / 1000L));
					out.flush();
					out.close();
				} catch (Exception ex)
				{
					// Cache write errors are only logged; the freshly parsed data stays loaded.
					Common.logException(ex);
				}
			}
		} catch (Exception ex) {
			Common.logException(ex);
		}
		// loaded is set here only for a parsed network response; the size check passes whenever
		// the 22 puts ran, even if some groups are null.
		if (schoolsByType != null && schoolsByType.size() > 0 && success)
			loaded = true;
	}

	static boolean isLoaded() {
		return loaded;
	}

	static boolean loadFromCache(Context context, boolean forceCheck) {
		// With forceCheck false and data already loaded, nothing is read and true is returned.
		if (loaded && !forceCheck)
			return true;

		SchoolsDTO dto;

		File fileCache = new File(context.getFilesDir(), "c_schools_v6.json");
		try {
			// A missing file, or one of 10240 bytes or less, counts as no cache; load writes only
			// bodies above that size.
			if (!fileCache.isFile() || fileCache.length() <= 10240) // Ignore empty results
				return false;
			Scanner scanner = new Scanner(fileCache);
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// file as one token.
			String json = scanner.useDelimiter("\\A").next();
			scanner.close();

			Moshi moshi = new Moshi.Builder().build();
			JsonAdapter<SchoolsDTO> jsonAdapter = moshi.adapter(SchoolsDTO.class);
			dto = jsonAdapter.fromJson(json);

			schoolsByType = new LinkedHashMap<>(22);
			schoolsByType.put("K", dto.K);
			schoolsByType.put("W", dto.W);
			schoolsByType.put("I", dto.I);
			schoolsByType.put("X", dto.X);
			schoolsByType.put("N", dto.N);
			schoolsByType.put("Z", dto.Z);
			schoolsByType.put("F", dto.F);
			schoolsByType.put("H", dto.H);
			schoolsByType.put("G", dto.G);
			schoolsByType.put("BD", dto.BD);
			schoolsByType.put("M", dto.M);
			schoolsByType.put("AB", dto.AB);
			schoolsByType.put("D", dto.D);
			schoolsByType.put("C", dto.C);
			schoolsByType.put("S", dto.S);
			schoolsByType.put("AC", dto.AC);
			schoolsByType.put("Y", dto.Y);
			schoolsByType.put("U", dto.U);
			schoolsByType.put("O", dto.O);
			schoolsByType.put("T", dto.T);
			schoolsByType.put("E", dto.E);
			schoolsByType.put("FOREIGN", dto.Foreign);

			changesMap = dto._changes;
			infoDto = dto._info;
			// Unlike load, a successful cache read sets loaded itself.
			if (schoolsByType != null && schoolsByType.size() > 0) {
				loaded = true;
				return true;
			}
		} catch (Exception ex) {
			// Read or parse errors are logged and give false.
			Common.logException(ex);
		}
		return false;
	}

	static Map getChanges(Context context)
	{
		// Triggers a load if none has succeeded yet; the result is null when every source failed.
		reload(context, false);
		return changesMap;
	}

	// Looks up a server-defined error string, most specific map first
	private static String lookupErrorString(String key, boolean fns, boolean fromRender)
	{
		// For fns false and a render request the order is errstrsRenS, errstrsRen, then errstrs;
		// selection requests use the Sel maps instead, and fns true uses the Fns counterparts. A
		// null map, or a null infoDto, throws, which ends the search with null.
		try
		{
			String result;
			if (!fns)
			{
				if (fromRender)
				{
					if ((result = infoDto.errstrsRenS.get(key)) != null) return result;
					if ((result = infoDto.errstrsRen.get(key)) != null) return result;
				}
				else
				{
					if ((result = infoDto.errstrsSelS.get(key)) != null) return result;
					if ((result = infoDto.errstrsSel.get(key)) != null) return result;
				}
				if ((result = infoDto.errstrs.get(key)) != null) return result;
			}
			else
			{
				if (fromRender)
				{
					if ((result = infoDto.errstrsFnsRenS.get(key)) != null) return result;
					if ((result = infoDto.errstrsFnsRen.get(key)) != null) return result;
				}
				else
				{
					if ((result = infoDto.errstrsFnsSelS.get(key)) != null) return result;
					if ((result = infoDto.errstrsFnsSel.get(key)) != null) return result;
				}
				if ((result = infoDto.errstrsFns.get(key)) != null) return result;
			}
		}
		catch (NullPointerException ex)
		{
			Common.logException(ex);
		}
		return null;
	}

	// Looks up an error string by key, trying the school's guid and domain suffixes first
	static String getErrorString(String key, boolean fns, boolean fromRender, School s)
	{
		// Returns null outright when there is no key or no server settings yet.
		if (key == null || infoDto == null)
			return null;
		String result, keyN, sguid, sdom;
		try
		{
			sguid = s != null && s.guid != null ? "_" + s.guid : "";
		}
		catch (Exception ex)
		{
			sguid = "";
			Common.logException(ex);
		}
		// With key "E1", guid "g" and domain "d" the keys tried are E1_g, E1_d, then E1, and last
		// the _catchAll entry of errstrs; with no school both suffixes are empty and E1 is tried
		// three times.
		keyN = key + sguid;
		if ((result = lookupErrorString(keyN, fns, fromRender)) != null) return result;
		try
		{
			sdom = s != null && s.domain != null ? "_" + s.domain : "";
		}
		catch (Exception ex)
		{
			sdom = "";
			Common.logException(ex);
		}
		keyN = key + sdom;
		if ((result = lookupErrorString(keyN, fns, fromRender)) != null) return result;
		if ((result = lookupErrorString(key, fns, fromRender)) != null) return result;
		// _catchAll is read only from errstrs, whatever fns and fromRender are.
		result = infoDto.errstrs != null ? infoDto.errstrs.get("_catchAll") : null;
		return result;
	}

	static boolean isFmm(boolean fns)
	{
		// Absent flags parse as false, so with no settings both modes report false.
		return infoDto != null && (!fns ? infoDto.fmm : infoDto.fmmFns);
	}

	static String getFnsKeyUrl()
	{
		// A built-in address is used while no settings are loaded or the JSON omits this URL.
		return infoDto != null && infoDto.fnsKeyUrl != null ? infoDto.fnsKeyUrl : "https://fns.stockholm.se/ng/api/get/timetable/render/key";
	}

	static String getFnsRenderUrl()
	{
		return infoDto != null && infoDto.fnsRenderUrl != null ? infoDto.fnsRenderUrl : "https://fns.stockholm.se/ng/api/render/timetable";
	}

	static String getFnsSelectionUrl()
	{
		return infoDto != null && infoDto.fnsSelectionUrl != null ? infoDto.fnsSelectionUrl : "https://fns.stockholm.se/ng/api/get/timetable/selection";
	}

	static String getFnsSignatureUrl()
	{
		return infoDto != null && infoDto.fnsSignatureUrl != null ? infoDto.fnsSignatureUrl : "https://fns.stockholm.se/ng/api/encrypt/signature";
	}

	static String getFnsYearsUrl() {
		return infoDto != null && infoDto.fnsYearsUrl != null ? infoDto.fnsYearsUrl : "https://fns.stockholm.se/ng/api/get/active/school/years";
	}

	static boolean shouldForceCache(boolean fns)
	{
		// Example: forceCacheS 102030013 turns the non-fns flag on; 102030012 or an absent 0
		// leaves it off.
		return infoDto != null && (!fns ? infoDto.forceCacheS > 102030012 : infoDto.forceCacheFnsS > 102030012);
	}

	static boolean shouldForceServer(boolean fns, boolean fromRender)
	{
		// Picks one of four counters by fns and fromRender, each compared like shouldForceCache.
		return infoDto != null && (!fns ? (!fromRender ? infoDto.forceSrvSelS > 102030012 : infoDto.forceSrvRenS > 102030012) :
				(!fromRender ? infoDto.forceSrvFnsSelS > 102030012 : infoDto.forceSrvFnsRenS > 102030012));
	}

	static boolean shouldForceXrOff(boolean fns)
	{
		return infoDto != null && (!fns ? infoDto.forceXROffS > 102030012 : infoDto.forceXROffFnsS > 102030012);
	}

	static boolean isFrk(boolean fns)
	{
		return infoDto != null && (!fns ? infoDto.frk : infoDto.frkFns);
	}

	static Map<String, String> getHeaders(Context context, boolean fns, SHeaderType type)
	{
		try
		{
			// Loads settings first if needed; a null infoDto is turned into an exception so it
			// takes the same default path as a null map.
			reload(context, false);
			if (infoDto == null) throw new Exception();
			Map<String, String> map;
			if (!fns)
			{
				switch (type)
				{
					case SEL:
						map = infoDto.headersSel;
						break;
					case REN:
						map = infoDto.headersRen;
						break;
					case SIG:
						map = infoDto.headersSig;
						break;
					case KEY:
						map = infoDto.headersKey;
						break;
					case YEA:
						map = infoDto.headersYea;
						break;
					default:
						map = infoDto.headers;
						break;
				}
			} else
			{
				switch (type)
				{
					case SEL:
						map = infoDto.headersFnsSel;
						break;
					case REN:
						map = infoDto.headersFnsRen;
						break;
					case SIG:
						map = infoDto.headersFnsSig;
						break;
					case KEY:
						map = infoDto.headersFnsKey;
						break;
					case YEA:
						map = infoDto.headersFnsYea;
						break;
					default:
						map = infoDto.headersFns;
						break;
				}
			}
			// A null server map for the chosen type falls through to the built-in default of that
			// same type, not to the general server map.
			if (map != null) return map;
		} catch (Exception ex)
		{
			Common.logException(ex);
		}
		// Built-in defaults when the server gave none
		if (!fns)
		{
			// The defaults returned here are shared static maps, so a caller that changes one
			// changes it for every later call.
			switch (type)
			{
				case SEL:
					return headersSelection;
				case REN:
					return headersRender;
				case SIG:
					return headersSignature;
				case KEY:
					return headersKey;
				case YEA:
					return headersYears;
				default:
					return headers;
			}
		} else
		{
			switch (type)
			{
				case SEL:
					return headersFnsSelection;
				case REN:
					return headersFnsRender;
				case SIG:
					return headersFnsSignature;
				case KEY:
					return headersFnsKey;
				case YEA:
					return headersFnsYears;
				default:
					return headersFns;
			}
		}
	}

	/**
	 * Only the two general maps have an entry; the per-type defaults are empty maps.
	 */
	private static Map headers = new HashMap<String, String>()
	{
		{
			put("X-Scope", "X_SCOPE_PLACEHOLDER");
		}
	};

	private static Map headersSelection = new HashMap<String, String>();
	private static Map headersRender = new HashMap<String, String>();
	private static Map headersSignature = new HashMap<String, String>();
	private static Map headersKey = new HashMap<String, String>();
	private static Map headersYears = new HashMap<String, String>();

	private static Map headersFns = new HashMap<String, String>()
	{
		{
			put("X-Scope", "X_SCOPE_PLACEHOLDER");
		}
	};

	private static Map headersFnsSelection = new HashMap<String, String>();
	private static Map headersFnsRender = new HashMap<String, String>();
	private static Map headersFnsSignature = new HashMap<String, String>();
	private static Map headersFnsKey = new HashMap<String, String>();
	private static Map headersFnsYears = new HashMap<String, String>();

	static String getKeyUrl()
	{
		// Non-fns endpoint; same fallback as the fns getters above when settings are missing.
		return infoDto != null && infoDto.keyUrl != null ? infoDto.keyUrl : "https://web.skola24.se/api/get/timetable/render/key";
	}

	static float getRsclScale()
	{
		// Values below 0.1, including an absent 0, give 1.0; 0.5 is returned as is.
		return infoDto != null && !(infoDto.rsclS < 0.1f) ? infoDto.rsclS : 1.0f;
	}

	static float getRsclXrScale()
	{
		// Same rule with a default of 0.6, so 0.05 gives 0.6.
		return infoDto != null && !(infoDto.rsclxrS < 0.1f) ? infoDto.rsclxrS : 0.6f;
	}

	static String getRenderUrl()
	{
		return infoDto != null && infoDto.renderUrl != null ? infoDto.renderUrl : "https://web.skola24.se/api/render/timetable";
	}

	static Map getSchools(Context context)
	{
		reload(context, false);
		// May be null if no load or cache read has ever succeeded.
		return schoolsByType;
	}

	static Map getSchoolsByType(Context context, String countyCode)
	{
		// Needs getSchools to return a non-null map. An unknown county code gives null.
		return (Map) getSchools(context).get(countyCode);
	}

	static String getSelectionUrl()
	{
		return infoDto != null && infoDto.selectionUrl != null ? infoDto.selectionUrl : "https://web.skola24.se/api/get/timetable/selection";
	}

	static String getSignatureUrl()
	{
		return infoDto != null && infoDto.signatureUrl != null ? infoDto.signatureUrl : "https://web.skola24.se/api/encrypt/signature";
	}

	static float getUsclScale()
	{
		return infoDto != null && !(infoDto.usclS < 0.1f) ? infoDto.usclS : 1.0f;
	}

	static float getUsclXrScale()
	{
		return infoDto != null && !(infoDto.usclxrS < 0.1f) ? infoDto.usclxrS : 0.6f;
	}

	static String getYearsUrl() {
		return infoDto != null && infoDto.yearsUrl != null ? infoDto.yearsUrl : "https://web.skola24.se/api/get/active/school/years";
	}

	static void reload(Context context, boolean force) {
		// Passes force as both forceCheck and forceReload, so reload(context, true) sends a
		// request without If-Modified-Since, while false returns at once once loaded.
		load(context, force, force);
	}
}
