/*
 * Represents one participant with id, name and status strings, and converts it to and from JSON
 * using org.json. toString writes a JSON object containing only the non-empty fields, and the two
 * static parsers read such objects back, either one object or an array of them. The parsers treat
 * a missing key or a JSON null as a null field, and they print any parse error instead of throwing
 * it.
 */
package cn.mellerex.wepi.mclient.model.vo;

import android.text.TextUtils;

import cn.mellerex.wepi.mclient.framework.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 参与人
 */
public class DoTogetherParticipateModel extends BaseModel{

	private static final long serialVersionUID = 8478902210291023237L;

	private String id;

	private String name;

	private String status;

	public DoTogetherParticipateModel()
	{
		
	}
	
	public DoTogetherParticipateModel(String id)
	{
		this.id = id;
	}
	
	public DoTogetherParticipateModel(String id, String name,String status)
	{
		this.id = id;
		this.name = name;
		this.status = status;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Omits a field when it is null or empty, so a participant with only id "7" gives {"id":"7"}
	 * and one with nothing set gives {}.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			if (!TextUtils.isEmpty(id))
			{
				json.put("id", id);
			}
			if (!TextUtils.isEmpty(name))
			{
				json.put("name",name);
			}
			
			if (!TextUtils.isEmpty(status))
			{
				json.put("status",status);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * The list is created before parsing, so an unparseable string yields an empty list rather
	 * than null. If element 1 of three is not an object, the list holds only element 0's model.
	 */
	public static List<DoTogetherParticipateModel> valueOfJSONArray(String str) {
		List<DoTogetherParticipateModel> mData = null;
		try {
			mData = new ArrayList<DoTogetherParticipateModel>();
			JSONArray array = new JSONArray(str);
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject json = array.getJSONObject(i);
				String id = null;
				// isNull is true for an absent key as well as a JSON null, so either case leaves
				// the field null.
				if (!json.isNull("id")) {
					id = json.getString("id");
				}

				String name = null;
				if (!json.isNull("name")) {
					name = json.getString("name");
				}
				String status = null;
				if (!json.isNull("status")) {
					status = json.getString("status");
				}
				DoTogetherParticipateModel model = new DoTogetherParticipateModel();
				model.setId(id);
				model.setName(name);
				model.setStatus(status);
				mData.add(model);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mData;
	}

	/**
	 * Returns null when str cannot be parsed as a JSON object, because model is only created after
	 * all three reads succeed.
	 */
	public static DoTogetherParticipateModel valueOfJSONObject(String str) {
		DoTogetherParticipateModel model = null;
		try {
			JSONObject json = new JSONObject(str);

			String id = null;
			if (!json.isNull("id")) {
				id = json.getString("id");
			}

			String name = null;
			if (!json.isNull("name")) {
				name = json.getString("name");
			}

			String status = null;
			if (!json.isNull("status")) {
				status = json.getString("status");
			}
			model = new DoTogetherParticipateModel();
			model.setId(id);
			model.setName(name);
			model.setStatus(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return model;
	}

}
