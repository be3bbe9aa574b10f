/*
 * Converts camera settings between an IpncInfo object and a small XML document, and saves such
 * text to a file on external storage. writeContentToString emits a camera element with an id
 * attribute and eleven child elements, using changeLine for line breaks and indentation.
 * getPersons reads back the same element names, so writer and reader must be changed together.
 * writeToXMLFile takes the string the writer returns and stores it under a fixed directory.
 */
package com.lannerio.android.jboxipnc;

import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class XMLJBoxIpncConfig {

	/**
	 * Builds the whole document in memory in a StringWriter. Any exception is printed and whatever
	 * was written so far is returned, so a failure yields a truncated string rather than an error.
	 */
	public static String writeContentToString(IpncInfo content){
		
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		
		String enter = System.getProperty("line.separator");
		// A line separator followed by two spaces, written before each child element so the
		// children appear indented one level under camera.
		String indent = new StringBuilder(System.getProperty("line.separator")).append("  ").toString();
		//2、通过setOutput()方法设置输出流及编码
		try
		{
			//xml文件开始
			serializer.setOutput(writer);
			//3、从头标签开始写入document
			serializer.startDocument("utf-8", true);
			// Puts the root tag on its own line after the XML declaration.
			changeLine(serializer, enter);
			
			//key,标签名
			serializer.startTag("", "camera");		
			//value标签属性和值
			serializer.attribute("", "id", content.getCameraID());
			changeLine(serializer, indent);
			//文本信息
			serializer.startTag("", "teacher");
			serializer.text(content.getTeacher());
			serializer.endTag("", "teacher");
			changeLine(serializer, indent);
			
			serializer.startTag("", "class");
			serializer.text(content.getClassID());
			serializer.endTag("", "class");
			changeLine(serializer, indent);
			
			serializer.startTag("", "desc");
			serializer.text(content.getDesc());
			serializer.endTag("", "desc");
			changeLine(serializer, indent);
			
			serializer.startTag("", "sessionid");
			serializer.text(content.getsessionid());
			serializer.endTag("", "sessionid");
			changeLine(serializer, indent);
			
			serializer.startTag("", "playurl");
			serializer.text(content.getPlayURL());
			serializer.endTag("", "playurl");
			changeLine(serializer, indent);
			
			serializer.startTag("", "online");
			serializer.text(content.getOnline());
			serializer.endTag("", "online");
			changeLine(serializer, indent);
			
			serializer.startTag("", "school_name");
			serializer.text(content.getSchoolName());
			serializer.endTag("", "school_name");
			changeLine(serializer, indent);
			
			serializer.startTag("", "school_id");
			serializer.text(content.getSchoolID());
			serializer.endTag("", "school_id");
			changeLine(serializer, indent);
			
			serializer.startTag("", "class_name");
			serializer.text(content.getClassName());
			serializer.endTag("", "class_name");
			changeLine(serializer, indent);
			
			serializer.startTag("", "camera_type");
			serializer.text(content.getType());
			serializer.endTag("", "camera_type");
			changeLine(serializer, indent);
			
			serializer.startTag("", "last_update");
			serializer.text(content.getLastUpdate());
			serializer.endTag("", "last_update");
			// A plain separator here, not the indent, so the closing camera tag starts at column
			// zero.
			changeLine(serializer, enter);
			
			//结束标签
			serializer.endTag("", "camera");
			serializer.endDocument();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return writer.toString();
	}
	
	
	/**
	 * Parses a document in the writer's format into one IpncInfo. The object is created on the
	 * START_DOCUMENT event, then each known start tag fills one field. Unknown tags are ignored
	 * and tag order does not matter. Malformed XML throws to the caller.
	 */
	public static IpncInfo getPersons(InputStream instream) throws Exception 
	{
		IpncInfo person = null;
		
		XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(instream, "UTF-8");  //设置输入流 并指明编码方式
		int eventType = parser.getEventType();
		
		while (eventType != XmlPullParser.END_DOCUMENT) 
		{
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					person = new IpncInfo();                      
					break;
					
				case XmlPullParser.START_TAG:
					String name = parser.getName(); //获得解析器当前元素的名称
					if(person != null)
					{
						if ("camera".equals(name)) 
						{
							// Takes the first attribute by position, not by name, so the id must
							// be the first attribute on camera.
							String cameraID = parser.getAttributeValue(0);               
							person.setCameraID(cameraID);
						}
						else if ("teacher".equals(name)) 
						{
							// nextText reads the element's text and leaves the parser on its end
							// tag, which the next() at the bottom of the loop then steps past.
							person.setTeacher(new String(parser.nextText()));     
						}
						else if ("class".equals(name)) 
						{            
							person.setClassID(new String(parser.nextText()));
						}
						else if ("desc".equals(name))
						{            
							person.setDesc(new String(parser.nextText()));
						}
						else if ("sessionid".equals(name)) 
						{            
							person.setsessionid(new String(parser.nextText()));
						}    
						else if ("playurl".equals(name))
						{            
							person.setPlayURL(new String(parser.nextText()));
						}    
						else if ("online".equals(name)) 
						{            
							person.setOnline(new String(parser.nextText()));
						} 
						else if("school_name".equals(name))
						{
							person.setSchoolName(new String(parser.nextText()));
						}
						else if("school_id".equals(name))
						{
							person.setSchoolID(new String(parser.nextText()));
						}
						else if("class_name".equals(name))
						{
							person.setClassName(new String(parser.nextText()));
						}
						else if("camera_type".equals(name))
						{
							person.setType(new String(parser.nextText()));
						}
						else if("last_update".equals(name))
						{
							person.setLastUpdate(new String(parser.nextText()));     
						}   
					}
					break;
			}
			
			eventType = parser.next();
		}     
		return person;  
	}
	
	/**
	 * Writes whitespace as text content. An IOException is only printed, so serialization goes on
	 * without that break.
	 */
	public static void changeLine(XmlSerializer serializer,String enter)
	{
		try 
		{
			serializer.text(enter);
		}
		catch (IOException e) 
		{
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * @param content
	 * 转换字符串
	 * @param filePat
	 * 保存的文件名
	 */
	public static File writeToXMLFile(String content, String filePat) 
	{
		OutputStream out;
		File file;
		// Returns null when the directory or file cannot be opened, and also when writing or
		// closing fails; otherwise returns the written file.
		System.out.println("run==>writeToXml");
		try {
			// The external storage root plus DaYan/xml; mkdirs below also creates any missing
			// parent directories.
			String cacheDir = Environment.getExternalStorageDirectory().toString()+"/DaYan/xml";
			File filePath = new File(cacheDir);
			if (!filePath.exists()) 
			{
				filePath.mkdirs();
			}
			file = new File(cacheDir + "/" + filePat);
			System.out.println(cacheDir + "/" + filePat);
			// Opening without append replaces any existing file of the same name.
			out = new FileOutputStream(file);
		} catch (Exception e) {
			System.out.println("Error" + e.getMessage());
			return null;
		}
		OutputStreamWriter outw = new OutputStreamWriter(out);
		try {
			outw.write(content);
			outw.close();
			out.close();
		} catch (Exception e) {
			file = null;
		}
		return file;
	}

}
