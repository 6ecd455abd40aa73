/*
 * Base for upload files: holds a type string, a per-file token map and shared extension constants.
 */
package cn.mellerex.wepi.mclient.si.service.upload;

import java.util.HashMap;
import java.util.Map;

public class ULFile {
	public static String TYPE_MP4 = "mp4";

	public static String TYPE_JPG = "jpg";

	public static String TYPE_AUDIO = "amr";

	public String type;

	public Map<String,String> mTokenMap =new HashMap<String,String>();

}
