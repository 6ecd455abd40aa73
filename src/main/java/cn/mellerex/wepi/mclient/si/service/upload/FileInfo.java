/*
 * Describes an upload file by folder and name, optionally with a source path or a video name and
 * path, and treats instances with the same name and path as equal.
 */
package cn.mellerex.wepi.mclient.si.service.upload;

public class FileInfo extends ULFile
{
	public String filePath = "";

	public String fileName = "";

	public String videoName = "";

	public String videoPath = "";

	public int status = 0;

	public String srcPath = "";

	public FileInfo(String filePath, String fileName)
	{
		this.filePath = filePath;
		this.fileName = fileName;
	}

	public FileInfo(String filePath, String fileName, String srcPath)
	{
		this.filePath = filePath;
		this.fileName = fileName;
		this.srcPath = srcPath;
	}

	public FileInfo(String filePath, String fileName, String videoName, String fileType, String videoPath)
	{
		this.filePath = filePath;
		this.fileName = fileName;
		this.videoName = videoName;
		this.videoPath = videoPath;
	}

	@Override
	public boolean equals(Object f)
	{
		if (f instanceof FileInfo)
		{
			FileInfo fileInfo = (FileInfo) f;
			if (fileName.equals(fileInfo.fileName))
			{
				if (filePath.equals(fileInfo.filePath))
				{
					return true;
				}
			}
		}
		// Falls back to the inherited equals; ULFile does not override it, so this is reference
		// identity.
		return super.equals(f);
	}

}
