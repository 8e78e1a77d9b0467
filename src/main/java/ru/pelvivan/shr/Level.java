/*
 * Loads one puzzle from the asset data/<id>.data. The file is read into a single string and parsed
 * as JSON, and its "q" value is checked against Game.md5 of the trimmed text keyed with HASH_KEY.
 * After that it reads the size "s", the hints "k" and the solution "f". A read or hash failure
 * makes load return false before cells and id are assigned.
 */
package ru.pelvivan.shr;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

class Level
{
	static final String HASH_KEY = "Kifzg9szSfgmMs3q";
	int id;
	int cells;
	Hint[] hints;
	int[] solution;
	
	Context context;

	/**
	 * A relation of the given type between the object (objGroup, objId) and one data operand.
	 * Hints whose "data1" array is not empty also carry a second operand.
	 */
	class Hint // {"type": 1, "obj": [1, 2], "data0": [1, 3]}
	{
		public Hint(int type, int objGroup, int objId, int dataGroup, int dataId)
		{
			this.type = type;			
			this.objGroup = objGroup;
			this.objId = objId;
			this.dataGroup = dataGroup;
			this.dataId = dataId;
		}
		public void setData1(int data1Group, int data1Id)
		{
			this.data1Group = data1Group;
			this.data1Id = data1Id;
		}
		int type;
		int objGroup;
		int objId;
		int dataGroup;
		int dataId;
		int data1Group;
		int data1Id;
	}
	
	public Level(Context context, int levelId)
	{
		this.context = context;
		load(levelId);
	}
	
	public boolean load(int id)
	{
		StringBuilder ReturnString = new StringBuilder();
		InputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader input = null;
		try {
			String file = "data/" + Integer.toString(id) + ".data";
			fIn = context.getResources().getAssets().open(file, Context.MODE_WORLD_READABLE);
			isr = new InputStreamReader(fIn);
			input = new BufferedReader(isr);

			String line = null;

			// readLine drops line breaks, so the text is joined without them, and the hash is
			// computed on that joined form.
			while ((line = input.readLine()) != null) {
				ReturnString.append(line);
			}
		}
		catch (Exception e) {
			return false;
		} finally {
			try {
				if (isr != null) isr.close();
				if (fIn != null) fIn.close();
				if (input != null) input.close();
			} catch (Exception e) {
				return false;
			}
		}
		
		String jsonStr = ReturnString.toString();		
		
		try
		{
			JSONObject jsonObject = new JSONObject (jsonStr);			
			
			// the hash covers the text without the trailing "q" entry
			String jsonStr2 = jsonStr.substring(0, jsonStr.length() - 42) + "}";
			String md5hash = Game.md5(jsonStr2, HASH_KEY);
			String hash = jsonObject.getString("q");
	
			
			// A mismatch throws into the catch below, so load returns false before any puzzle
			// field is filled.
			if (!hash.equals(md5hash))
			{
				throw new Exception();
			}
			
			cells = jsonObject.getInt("s");
			
			fillHints(jsonObject);
			fillSolution(jsonObject);
		} catch (Exception e) {
			return false;
		}
		// The id is assigned only after parsing succeeds.
		this.id = id;
		
		return true;
	}

	/**
	 * Copies "f" into solution; checkForWin reduces entry i modulo cells to get the winning image
	 * for cell i. Exceptions are swallowed and the method returns.
	 */
	public void fillSolution(JSONObject jsonObject) {
		
		try
		{
			JSONArray jsonArray = jsonObject.getJSONArray("f");
			
			int jLength = jsonArray.length();
			solution = new int[jLength];
			
			for(int i=0; i<jLength; i++)
			{
				solution[i] = jsonArray.getInt(i);
			}
			
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Each hint needs "obj" and "data0" pairs, a "type", and a "data1" array that may be empty. An
	 * exception stops the loop without a report, and later entries stay null.
	 */
	public void fillHints(JSONObject jsonObject) {
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("k");
			
			int jLength = jsonArray.length();
			
			hints = new Hint[jLength];
			
			for(int i=0; i<jLength; i++) {				
				JSONObject jobj = jsonArray.getJSONObject(i); //{"type": 1, "obj": [1, 2], "data0": [1, 3]}
				JSONArray jarr = jobj.getJSONArray("obj");				

				int v0 = jarr.getInt(0);
				int v1 = jarr.getInt(1);
				
				jarr = jobj.getJSONArray("data0");				

				int v2 = jarr.getInt(0);
				int v3 = jarr.getInt(1);
				
				int type = jobj.getInt("type");
				
				hints[i] = new Hint(type, v0, v1, v2, v3);
				
				jarr = jobj.getJSONArray("data1");				
				if (jarr.length() > 0) {
					int v4 = jarr.getInt(0);
					int v5 = jarr.getInt(1);

					hints[i].setData1(v4, v5);
				}				
			}
		} catch (Exception e)
		{
			return;			
		}
	}
}
