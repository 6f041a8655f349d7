/*
 * Parses a multipart/form-data request body held entirely in memory. upload() reads exactly
 * Content-Length bytes into one buffer and takes the first line as the boundary. It then walks the
 * buffer part by part with the shared cursor position: readHeaderBlock returns each part's header
 * text, and readFileData returns the bytes up to the next boundary and sets dataStart/dataEnd.
 * Parts whose header names a file are written into objectDir, and other parts become parameters in
 * the Request bean. upload() never resets position, so each instance parses one request;
 * uploadFile wraps upload() and renames the single saved file.
 */
package gbase.tool.upload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;

/**
 * 上传文件的JavaBean
 */

public class UploadBean {
    /**
     * 输出文件路径 默认为C:/
     */
    String objectDir = "C:/";
    /**
     * Set by setRequest; upload() returns -2 while it is null.
     */
    ServletRequest servletRequest;
    /**
     * upload() reads through servletRequest.getInputStream(), not through this field.
     */
    ServletInputStream inputStream;

    /**
     * Read cursor into buffer; upload, readHeaderBlock and readFileData each advance it and rely
     * on where the previous step left it.
     */
    private int position;

    /**
     * 上传文件体积大小的最大值(整个上传请求也不能超过它) 默认最大为 1m
     */
    private int maxFileSize = 1024 * 1024;

    /**
     * The whole request body, sized to contentLength.
     */
    private byte buffer[];

    /**
     * First line of the body up to its CR, with the bytes cast to chars; readFileData compares it
     * byte by byte against buffer.
     */
    private String boundary;
    /**
     * Bounds every scan of buffer in upload and readFileData.
     */
    private int contentLength;

    /**
     * 输出文件的文件名
     */
    private String fileName = "";

    /**
     * 输出文件的新文件名.
     */
    private String newFileName = "";
    /**
     * Holds the non-file fields, filled only during upload().
     */
    private Request requestParams;

    private int partCount;
    /*
    *当前分段数据在缓冲区中的起止位置
     */
    private int dataStart;
    /**
     * Inclusive index of the last data byte of the current part, so a form value spans dataEnd -
     * dataStart + 1 bytes.
     */
    private int dataEnd;

    public UploadBean() {
        partCount = 0;
        position = 0;
        dataStart = 0;
        dataEnd = 0;
        boundary = new String();
        requestParams = new Request();
    }

    /**
     * this() runs first so the cursors and the Request bean exist before the stream is taken.
     */
    public UploadBean(ServletRequest servletrequest) {
        this();
        setRequest(servletrequest);
    }

    /**
     * 从请求获得输入流去
     *
     * @param servletrequest ServletRequest 对像
     */
    public void setRequest(ServletRequest servletrequest) {
        // A null request is ignored and any request set earlier stays in place.
        if (servletrequest != null) {
            servletRequest = servletrequest;
            try {
                // An IOException here is only printed; servletRequest is already assigned, so
                // upload() still proceeds.
                setInputStream(servletrequest.getInputStream());
            } catch (IOException ioexception) {
                System.out.println("IOException occurred in com.javacat.jsp.beans.upload."
                        + "UploadBean.setRequest:" + ioexception.getMessage());
            }
        }
    }

    /**
     * 返回请求Bean对象
     *
     * @return Request Bean
     */
    public Request getRequest() {
        return requestParams;
    }

    /**
     * 设置输入流
     */
    public void setInputStream(ServletInputStream servletinputstream) {
        inputStream = servletinputstream;
    }

    /**
     * 获得输入流
     */
    public ServletInputStream getInputStream() {
        return inputStream;
    }

    /**
     * 打开一个输出流去
     */
    public OutputStream getOutputStream(String name) throws IOException {

        // Without a backslash lastIndexOf gives -1 and substring(0) keeps the whole name, e.g.
        // "C:\\docs\\a.txt" becomes "a.txt" and "a.txt" stays "a.txt".
        int i = name.lastIndexOf("\\"); // Windows 上
        File file = new File(getObjectDir(), name.substring(i + 1));
        // uploadFile reads this back to find the file it must rename.
        fileName = name.substring(i + 1);
        return new FileOutputStream(file);
    }

    /**
     * 设置输出目录
     */
    public void setObjectDir(String dir) {
        // mkdir creates only the last directory level, so the parent must already exist.
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdir();
        }
        objectDir = dir;
    }

    /**
     * When non-empty this name replaces the name of every part in upload(), so several file parts
     * all write to the same file.
     */
    public void setNewfileName(String fileName) {
        newFileName = fileName;
    }

    /**
     * 获得输出目录
     */
    public String getObjectDir() {
        return objectDir;
    }

    /**
     * 获得输出文件的文件名
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 文件上传
     */
    public int upload(ServletRequest servletrequest) throws IOException, SecurityException {
        setRequest(servletrequest);
        return upload();
    }

    public int upload() throws IOException, SecurityException {
        // Returns -2 with no request, -1 for an unknown length or an empty boundary, otherwise the
        // number of files written.
        if (servletRequest == null) {
            return -2;
        }
        String contenttype = ""; // 文件CONTENT-TYPE
        String saveFileName = ""; // 上传后写入磁盘的名字；
        int uploadFileCount = 0; // 上传文件的数量
        boolean lineEnd = false;
        contentLength = servletRequest.getContentLength(); // 取出客户端上传过来内容的大小
        // 大小未知时不能分配空间；超过上限时在分配空间之前拒绝
        if (contentLength < 0)
            return -1;
        if (contentLength > maxFileSize) {
            servletRequest.setAttribute("message", "上传文件不能大于规定的大小.");
            throw new SecurityException("File Size is too large. bytes is a limited");
        }
        buffer = new byte[contentLength]; // 分配空间
        int offset = 0;

        // A single read may return fewer bytes than asked for, so reads repeat until the buffer is
        // full.
        while (offset < contentLength) {
            int count = servletRequest.getInputStream().read(buffer, offset,
                    contentLength - offset);
            // 客户端断开或发来的数据少于声明的大小
            if (count < 0)
                throw new IOException("Upload data ended after " + offset + " of " + contentLength + " bytes");
            offset += count;
        }

        lineEnd = false;
        boundary = new String();

        while (!lineEnd && position < contentLength) {
            if (buffer[position] == '\r')
                lineEnd = true;
            else
                boundary = boundary + (char) buffer[position];
            position++;
        }
        // position is 1 only when the first byte was CR, which means the boundary is empty.
        if (position == 1)
            return -1;

        // Skips the LF that follows the boundary's CR.
        position++;
        lineEnd = false;
        byte fileData[] = null;
        String fieldName = "";
        boolean isFile = false;

        while (position < contentLength) {

            // 读文件头字符串
            String header = readHeaderBlock();
            // readHeaderBlock leaves position on the second CR of the blank line; these two steps
            // move past that CRLF to the first byte of the part body.
            position ++;
            position ++;

            // Parts without a filename attribute are treated as plain form fields.
            int index = header.indexOf("filename");
            if (index > 0)
                isFile = true; // 是文件内容.
            else
				isFile = false; // 是普通表单数据

            // indexOf finds the first name=" in the header, which relies on name coming before
            // filename, whose text also contains name=".
            fieldName = getHeaderValue(header, "name"); // 从文件头中取出对应的成员变量名
            if (isFile == true) {
                saveFileName = ""; // 初始化
                contenttype = getContentType(header);

                if (!extractFileName(header).equals("")) {
                    saveFileName = extractFileName(header);
                    // Forward-slash folders are dropped here; backslash folders are dropped later
                    // in getOutputStream.
                    saveFileName = stripPath(saveFileName);
                }
                // A file input left empty sends filename="" and is then stored as an ordinary
                // parameter.
                if (saveFileName == null || saveFileName.equals(""))
                    isFile = false;
            }
            // //上传文件的新名字
            if (!newFileName.equals("")) {
                saveFileName = newFileName;
            }
            // Advances position to just past the next boundary.
            fileData = readFileData();
            if (isFile) { // 如果是上传的文件则写入输出流
                if (fileData.length > maxFileSize) {

                    servletRequest.setAttribute("message", "上传文件不能大于规定的大小.");
                    throw new SecurityException("File Size is too large. bytes is a limited");

                }

                // 服务器会执行的文件(JSP)不保存
                if (saveFileName.toLowerCase().matches(".*\\.(jsp|jspx|jspf|xsp)")) {
                    servletRequest.setAttribute("message", "不能上传这种类型的文件.");
                    throw new SecurityException("File type is not allowed: " + saveFileName);
                }
                // The stream is closed in finally, and a file counts only after its write returns.
                OutputStream outputstream = getOutputStream(saveFileName);
                try {
                    outputstream.write(fileData);
                    uploadFileCount++;
                } finally {
                    outputstream.close();
                }

                // 如果文件来自 Macintosh, data 开始于 128 字节后
                if (contenttype.indexOf("application/x-macbinary") > 0) {
                    dataStart += 128;
                }
            } else {
                //取得正确的表单数据 (全角半角問題)
                String myValue = new String(buffer, dataStart,dataEnd-dataStart+1);
                requestParams.putParameter(fieldName, myValue);
            }
            // / 检查 EOF 字符串
            if ((char) buffer[position + 1] == '-')
                break;
            // Skips that CRLF so the next header starts at position.
            position ++;
            position ++;
        }
        return uploadFileCount;
    }

    /**
     * Finds the next boundary and returns the bytes from position up to the CRLF before it.
     * Example: with a 10-byte boundary whose last byte is at i = 50, endPosition is 50 - 10 - 2 =
     * 38 and position becomes 38 + 10 + 3 = 51, the first byte after the boundary. With no
     * boundary found, endPosition stays at the start and a one-byte array is returned.
     */
    private byte[] readFileData() {
        int i = position;
        int matched = 0;
        int boundarylen = boundary.length();
        int startPosition = position;

        dataStart = position;
        dataEnd = 0;
        int endPosition = position;
        while (i < contentLength) {
            if (buffer[i] != (byte) (boundary.charAt(matched))) {
                i++;
                matched = 0;
                continue;
            }
            if (matched == boundarylen - 1) {
                // i 指向分界标识符的最后一个字节, 分界标识符之前有\r\n
                endPosition = i - boundarylen - 2;
                dataEnd = endPosition;
                break;
            }
            i++;
            matched++;
        }
        // 以读完头文件及上传文件标识符后line为长度，重新设置position，供后面读表单数据使用
        position = endPosition + boundarylen + 3;
        byte fileData[] = new byte[endPosition - startPosition + 1];
        for (int k = 0; k < endPosition - startPosition + 1; k++)
            fileData[k] = buffer[startPosition + k];
        return fileData;
    }

    /**
     * 读取一个报文块
     */
    private String readHeaderBlock() {
        int startPos = position; // 避开读过的
        int endPos = 0;
        boolean found = false;
        // Stops at the first CR whose byte two places on is also CR, which is the CRLFCRLF that
        // ends the headers; endPos is the byte before that CR.
        while (!found) {
            if (buffer[position] == '\r') // 判断是不是回车
            {
                if (buffer[position + 2] == '\r') {
                    found = true;
                    endPos = position - 1;
                    position ++;
                    position ++; // 跳过发现的回车
                } else {
                    position++; // 读下一个 byte
                }
            } else {
                position++; // 读下一个 byte

            }
        }

        String fileInfo = new String(buffer, startPos, endPos - startPos + 1);

        return fileInfo;
    }

    /**
     * 从路径中提取文件名
     */
    private String stripPath(String s) {
        // With no slash lastIndexOf gives -1, so j is 0 and the name is kept; "a/b/c.txt" gives
        // "c.txt".
        int j = s.lastIndexOf('/') + 1;

        if (j > 0) {
            return s.substring(j, s.length());
        } else {
            return s;
        }
    }

    /**
     * 从文件头中提取文件名
     */
    private String extractFileName(String s) {
        String filename;

        // Needs both "filename=" and a later "Content-Type" in the header; the name is what lies
        // between the first and last quote of that span, e.g. filename="a.txt" gives a.txt and
        // filename="" gives "".
        String temp = s.substring(s.indexOf("filename="), s
                .indexOf("Content-Type"));
        if ((temp.indexOf('"') + 1) == temp.lastIndexOf('"'))
            filename = "";
        else
            filename = temp.substring(temp.indexOf('"') + 1, temp
                    .lastIndexOf('"'));

        return filename;
    }

    /**
     * 设置文件体积最大值
     */
    public void setMAXFILESIZE(int i) {
        // Zero or negative sizes are ignored and the previous limit stays.
        if (i > 0) {
            maxFileSize = i;
        }
    }

    /**
     * ** 从字符串中提取指定的值
     */
    private String getHeaderValue(String header, String name) {
        int startPos = 0;
        int endPos = 0;
        String value = "";

        String mark = name + "=" + '"';
        int markPos = header.indexOf(mark);
        // A mark at index 0 is not taken as found; the value runs to the next quote, e.g.
        // name="title" gives title, and a missing mark gives "".
        if (markPos > 0) {
            startPos = markPos + mark.length();
            endPos = header.indexOf("\"", startPos);
            if (startPos > 0 && endPos > 0) {
                value = header.substring(startPos, endPos);
            }
        }
        return value;
    }

    /**
     * 取得上传文件的CONTENT_TYPE
     */
    private String getContentType(String header) {
        String contentType = "";
        int i = 0;
        String mark = "Content-Type:";

        // Returns everything after the colon to the end of the header, leading space included,
        // e.g. "Content-Type: image/png" gives " image/png"; without the mark it returns "".
        i = header.indexOf(mark) + mark.length();
        if (header.indexOf(mark) != -1)
            contentType = header.substring(i, header.length());
        return contentType;
    }

    /**
     * Saves the upload into dir and renames it to fileName plus the original extension. It returns
     * the new name, or "" when the upload did not save exactly one file, the rename fails or any
     * exception occurs.
     */
    public String uploadFile(ServletRequest req, String dir, String fileName) throws IOException, SecurityException {
        req.setCharacterEncoding("gbk");
        String filePath = "";
        setObjectDir(dir);
        int upcount = upload(req);
        if (upcount == 1) {
            try {
                filePath = getFileName();
                int a = filePath.length();
                // The extension is the text after the last dot, e.g. "photo.jpg" with fileName
                // "123" gives "123.jpg"; a name without a dot is used whole as the extension.
                String extName = filePath.substring(filePath.lastIndexOf(".") + 1, a);
                String sourceFilePath = dir + "/" + filePath;
                String destFilePath = dir + "/" + fileName + "." + extName;
                File sourceFile = new File(sourceFilePath);
                File destFile = new File(destFilePath);
                // The old target is deleted first because File.renameTo does not replace an
                // existing file on every platform.
                if (destFile.exists())
                    destFile.delete();

                // When the source is missing the rename is skipped but the new name is still
                // returned.
                if (sourceFile.exists()) {
                    boolean isSuccess = sourceFile.renameTo(destFile);
                    if (isSuccess) {
                        System.out.println("Ok");
                    } else {
                        System.out.println("Error");
                        return "";
                    }
                }
                filePath = fileName + "." + extName;
            } catch (Exception nexp) {
                filePath = "";
            }
        } else {
            filePath = "";
        }
        return filePath;
    }
}
