/*
 * Immutable description of the file part of a multipart upload; fileName is the name sent in the
 * part header and need not match the file on disk.
 */
package aym.util.uploadfile;

import java.io.File;

/**
 * 表单中上传的文件：文件名、文件、表单参数名与内容类型
 */
public class FormFile {
	private final String fileName;
	private final File file;
	private final String parameterName;
	private final String contentType;

	public FormFile(String fileName, File file, String parameterName, String contentType) {
		this.fileName = fileName;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFileName() { return fileName; }
	public File getFile() { return file; }
	public String getParameterName() { return parameterName; }
	public String getContentType() { return contentType; }
}
