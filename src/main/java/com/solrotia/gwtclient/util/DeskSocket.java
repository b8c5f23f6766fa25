/*
 * Speaks a binary request/reply file-server protocol over one TCP socket. Each operation method
 * builds a packet from a 4-byte magic, a 4-byte total length, an opcode and a comma-separated
 * key=value text body, writes it, parses the reply, and then calls disconnect. Because disconnect
 * closes and nulls the static socket and streams, setConnection has to be called again before
 * every operation, and all instances share that one connection along with host and port. Replies
 * come in three shapes: UTF-16 text after a 10-byte header for the list operations, an 11-byte
 * packet whose body is read as an int for simple commands, and an 18-byte header holding an 8-byte
 * length followed by raw file bytes for downloads.
 */
package com.solrotia.gwtclient.util;

import com.solrotia.gwtclient.GwtClient.FileServerMainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

public class DeskSocket {

	/**
	 * SPFS
	 */

	public static final int spfs_protocol_magic = 0x73667073;

	// opcodes from client to server
	public static final int spfs_opreq_list = 0x00;
	public static final int spfs_opreq_delete = 0x01;
	public static final int spfs_opreq_rename = 0x02;
	public static final int spfs_opreq_upload = 0x03;
	public static final int spfs_opreq_download = 0x04;
	public static final int spfs_opreq_newfldr = 0x05;
	public static final int spfs_opreq_mailto = 0x06;
	public static final int spfs_opreq_getusrs = 0x07;

	// opcodes from server to client
	public static final int spfs_oprsp_list = 0x8000;
	/**
	 * Each reply opcode is its request opcode with bit 0x8000 set, for example download 0x04 is
	 * answered with 0x8004.
	 */
	public static final int spfs_oprsp_delete = 0x8001;
	public static final int spfs_oprsp_rename = 0x8002;
	public static final int spfs_oprsp_upload = 0x8003;
	public static final int spfs_oprsp_download = 0x8004;
	public static final int spfs_oprsp_newfldr = 0x8005;
	public static final int spfs_oprsp_mailto = 0x8006;
	public static final int spfs_oprsp_getusrs = 0x8007;

	// authority
	public static final int spfs_auth_delete = 0x0001;
	/**
	 * Authority values are distinct single bits, so a permission set is their OR, for example
	 * rename plus download is 0x0002 | 0x0008 = 0x000A.
	 */
	public static final int spfs_auth_rename = 0x0002;
	public static final int spfs_auth_upload = 0x0004;
	public static final int spfs_auth_download = 0x0008;
	public static final int spfs_auth_mail = 0x0010;

	// file attribute
	public static final int spfs_attr_isfolder = 0x80000000;
	/**
	 * The folder and private flags are the two highest bits of an attribute int;
	 * spfs_attr_isfolder sets the sign bit, so as an int it is negative.
	 */
	public static final int spfs_attr_ispriv = 0x40000000;

	// file/user attribute name
	public static final String spfs_attr_usr = "usr";
	public static final String spfs_attr_root = "root";
	public static final String spfs_attr_priv = "priv";

	/**
	 * These names, with usr, root and priv, are used as keys in the key=value request text; file
	 * names and new names are sent wrapped in double quotes.
	 */
	public static final String spfs_attr_filename = "name";
	public static final String spfs_attr_newname = "nameex";
	public static final String spfs_attr_filetime = "time";
	public static final String spfs_attr_filesize = "size";
	public static final String spfs_attr_auth = "auth";

	/**
	 * Static, so the most recently constructed DeskSocket decides where every instance connects.
	 */
	public static String host;
	public static int port;

	public static Socket socket;
	public static DataInputStream in;
	public static DataOutputStream out;

	/**
	 * A second pair of wrappers over the same socket streams; listFile talks through in and out,
	 * and every other operation through datain and dataout.
	 */
	public static BufferedInputStream datain;
	public static BufferedOutputStream dataout;

	byte[] packet;

	/**
	 * Checked on each pass of the download loops; downloadFile never sets it back to true, so
	 * after a cancellation it must be reset before the next download.
	 */
	public boolean downFlag = true;	//下载标志
	public FileServerMainActivity fileServerMainActivity;

	public boolean isDownFlag() {
		return downFlag;
	}
	public void setDownFlag(boolean downFlag) {
		this.downFlag = downFlag;
	}

	/**
	 * Only records the target and the activity; no connection is made until setConnection.
	 */
	public DeskSocket(String host, int port, FileServerMainActivity fileServerMainActivity) {
		DeskSocket.host = host;
		DeskSocket.port = port;
		this.fileServerMainActivity = fileServerMainActivity;
	}

	/**
	 * 尝试连接服务器，并且实例化输入输出流
	 * @return 主机未知返回 1，连接出错返回 2，正常连接返回 0
	 */
	public int setConnection() {
		// On success all five static connection fields are non-null, which every operation method
		// relies on, so an operation must not be called after a non-zero return.
		try {
			socket = new Socket(host, port);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			datain = new BufferedInputStream(socket.getInputStream());
			dataout = new BufferedOutputStream(socket.getOutputStream());
		} catch (UnknownHostException e) {
			return 1;
		} catch (IOException e) {
			return 2;
		}
		return 0;
	}

	//从包头中获取整个包的长度
	public int packSize(byte [] b){
		// The total packet length sits in bytes 4 to 7, right after the 4-byte magic, and is
		// decoded by ByteUtil.getInt; b must hold at least 8 bytes.
		byte [] c = new byte[4];
		System.arraycopy(b, 4, c, 0, 4);
		return ByteUtil.getInt(c);
	}

	//按包头声明的长度读取整个包，缓冲区随实际收到的数据增长
	private byte[] readPacket(InputStream stream, byte[] header, int total) throws IOException {
		// Returns the header followed by up to total minus header.length more bytes, asking for at
		// most 4096 per read and never past total; if the stream ends first the result is simply
		// shorter. A 10-byte header with total 10010 needs 10000 more bytes, taken as 4096, 4096
		// and 1808 when each read fills its request.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		buffer.write(header, 0, header.length);
		byte[] chunk = new byte[4096];
		int nIdx = header.length;
		while (nIdx < total) {
			int nReadLen = stream.read(chunk, 0, Math.min(chunk.length, total - nIdx));
			// End of stream: keep what has arrived instead of waiting for the rest.
			if (nReadLen <= 0) {
				break;
			}
			buffer.write(chunk, 0, nReadLen);
			nIdx += nReadLen;
		}
		return buffer.toByteArray();
	}

	//获取去掉 10 字节包头后的包体，不足 4 字节时补零
	public  byte[] getBody(byte [] b){
		// Drops the first 10 bytes; an input shorter than 10 gives a negative array size and
		// throws.
		byte [] a = new byte[b.length - 10];
		System.arraycopy(b, 10, a, 0, b.length - 10);

		byte[] b1 = new byte[4];
		// Short bodies are widened to 4 bytes so ByteUtil.getInt always gets a full int; an
		// 11-byte reply has a 1-byte body x, returned as x, 0, 0, 0.
		if(a.length < 4){
			System.arraycopy(a, 0, b1, 0, a.length);

			for(int i = a.length ; i < 4 ; i++){
				b1[i] = 0;
			}
			return b1;
		}
		return a;
	}

	//将小端 UTF-16 数据转为带 BOM 的大端数据
	public byte[] spliBytes(byte b[]){
		// Swaps every byte pair of b in place, so the caller's array is changed, and prepends FE
		// FF, the big-endian byte order mark, so decoding as UTF-16 reads the swapped units
		// correctly. Bytes 41 00 become FE FF 00 41; with an odd length the last byte stays
		// unswapped.
		byte [] bs;
		if(b.length > 0){
			bs = new byte[b.length + 2];
			bs[0] = (byte)0xfe;
			bs[1] = (byte)0xff;
			for(int i = 0 ; i < b.length - 1 ; i += 2){
				byte temp = b[i];
				b[i] = b[i+1];
				b[i+1] = temp;
			}
			System.arraycopy(b, 0, bs, 2, b.length);
		}else{
			// An empty input yields an empty array with no byte order mark, which decodes to an
			// empty string.
			bs = new byte[0];
		}
		return bs;
	}

	//拼接包头、长度、类型和内容
	public byte[] conactByte(byte[] head, byte[] len, byte[] type, byte[] content){
		byte[]  send;
		// With an empty head only type and content are joined and len is ignored; otherwise the
		// four parts follow one another in argument order.
		if(head.length > 0){
			send = new byte[head.length + len.length + type.length + content.length];
			System.arraycopy(head, 0, send, 0, head.length);
			System.arraycopy(len, 0, send, head.length, len.length);
			System.arraycopy(type, 0, send, head.length + len.length, type.length);
			System.arraycopy(content, 0, send, head.length + len.length + type.length, content.length);
		}else{
			send = new byte[type.length + content.length];
			System.arraycopy(type, 0, send, 0, type.length);
			System.arraycopy(content, 0, send, type.length, content.length);
		}
		return send;
	}


	/**
	 * 列出文件
	 * @param priv  隐私验证码
	 * @param root  路径
	 * @param usr   用户名
	 * @param filename 文件名
	 * @return 返回服务器回复的字符串
	 * @throws UnsupportedEncodingException
	 */
	public String listFile(String usr,String root,String priv,String filename) throws UnsupportedEncodingException{
		String reply = "";
		byte[] head = ByteUtil.getBytes(spfs_protocol_magic);

		String s = spfs_attr_usr + "=" + usr + "," + spfs_attr_root
				+ "=" + root + "," + spfs_attr_priv + "=" + priv + ","
				+ spfs_attr_filename + "=\"" + filename + "\"";
		System.out.println(s);
		
		byte[] content = ByteUtil.srcLittleEndian(s);
		byte[] type = ByteUtil.getBytesType(spfs_opreq_list);

		// The length field counts the whole packet: body, 4 magic bytes, the type bytes and 4
		// bytes for the length field itself, so a 40-byte body with a 2-byte type gives 40 + 4 + 2
		// + 4 = 50.
		byte[] len = ByteUtil.getBytes(content.length + head.length + type.length + 4);
		byte[] send = conactByte(head, len, type, content);

		try {
			out.write(send);
			out.flush();
			byte[] size_ = new byte[10];
			// readFully blocks until all 10 header bytes arrive and throws EOFException if the
			// connection ends first, which reaches the catch block and leaves reply empty.
			in.readFully(size_);

			int nLen = packSize(size_);

			// A declared length of 11 or less is treated as carrying no text; otherwise the
			// remaining nLen - 10 bytes are read after the header and the body is decoded from
			// little-endian UTF-16.
			if(nLen > 11){
				byte[] recevice = readPacket(in, size_, nLen);

				reply = new String(spliBytes(getBody(recevice)),"UTF-16");
			}else{
				reply = "";
			}
			// The connection is closed after each request whether it succeeded or not.
			disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("读取异常");
			disconnect();
		}
		return reply;
	}

	/**
	 * 删除文件
	 * @param usr      用户名
	 * @param root     路径
	 * @param priv     隐私验证码
	 * @param filename 删除文件的名字
	 * @return 返回服务器回复的标识
	 * @throws UnsupportedEncodingException
	 */
	public String deleteFile(String usr,String root,String priv,String filename) throws UnsupportedEncodingException{

		String reply = "";
		byte[] head = ByteUtil.getBytes(spfs_protocol_magic);


		String s = spfs_attr_usr + "=" + usr + "," + spfs_attr_root
				+ "=" + root + "," + spfs_attr_priv + "=" + priv + ","
				+ spfs_attr_filename + "=\"" + filename + "\"";

		byte[] content = ByteUtil.srcLittleEndian(s);
		byte[] type = ByteUtil.getBytesType(spfs_opreq_delete);

		byte[] len = ByteUtil.getBytes(content.length + head.length + type.length + 4);

		byte[] send = conactByte(head, len, type, content);

		try {
			dataout.write(send);
			dataout.flush();
			// The status reply is a fixed 11 bytes; readPacket may return fewer if the connection
			// ends, so it is copied into a zeroed 11-byte array and missing bytes read as zero.
			byte[] size_ = readPacket(datain, new byte[0], 11);
			byte[] recevice = new byte[11];
			System.arraycopy(size_, 0, recevice, 0, size_.length);
			// The padded body is decoded as an int and returned as its decimal string.
			reply = String.valueOf(ByteUtil.getInt(getBody(recevice)));
			disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			// On I/O failure reply stays empty, which callers can tell apart from any numeric
			// status.
			disconnect();
		}
		return reply;
	}

	/**
	 * 重命名文件
	 * @param usr 用户名
	 * @param root 路径
	 * @param priv 隐私验证码
	 * @param filename 原文件名字
	 * @param newname 修改后的到的文件名字
	 * @return 返回是否重命名成功标识
	 * @throws UnsupportedEncodingException
	 */
	public String renFile(String usr,String root,String priv,String filename, String newname) throws UnsupportedEncodingException{
		String reply = "";
		byte[] head = ByteUtil.getBytes(spfs_protocol_magic);

		// The new name is added under nameex; sending and reply handling match deleteFile apart
		// from the opcode.
		String s = spfs_attr_usr + "=" + usr + "," + spfs_attr_root
				+ "=" + root + "," + spfs_attr_priv + "=" + priv + ","
				+ spfs_attr_filename + "=\"" + filename + "\","
				+ spfs_attr_newname + "=\"" + newname+"\"";

		byte[] content = ByteUtil.srcLittleEndian(s);
		byte[] type = ByteUtil.getBytesType(spfs_opreq_rename);

		byte[] len = ByteUtil.getBytes(content.length + head.length + type.length + 4);
		byte[] send = conactByte(head, len, type, content);
		try {
			dataout.write(send);
			dataout.flush();
			byte[] size_ = readPacket(datain, new byte[0], 11);
			byte[] recevice = new byte[11];
			System.arraycopy(size_, 0, recevice, 0, size_.length);
			reply = String.valueOf(ByteUtil.getInt(getBody(recevice)));
			disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			disconnect();
		}
		return reply;
	}

	/**
	 * 上传文件
	 * @param usr      用户名
	 * @param root     路径
	 * @param priv     隐私验证码
	 * @param filename 文件名
	 * @param info     本地文件路径
	 * @return 返回服务器回复的标识
	 * @throws UnsupportedEncodingException
	 */
	public String uploadFile(String usr,String root,String priv,String filename, String info) throws UnsupportedEncodingException{
		String reply = "";
		File file = new File(info);
		// Only filename is checked here; a missing local file at info surfaces later as
		// FileNotFoundException from FileInputStream, after the request is already sent, and
		// yields an empty reply.
		if(filename == null || filename.equals("")){
			throw new NullPointerException("无效的文件路径");
		}
		long len_ = file.length();
		byte[] head = ByteUtil.getBytes(spfs_protocol_magic);

		// The size field tells the server how many raw bytes follow the request packet.
		String s = spfs_attr_usr + "=" + usr + "," + spfs_attr_root
				+ "=" + root + "," + spfs_attr_priv + "=" + priv + ","
				+ spfs_attr_filename + "=\"" + filename + "\","
				+ spfs_attr_filesize + "=" + (int)len_;
		System.out.println("========="+s);
		byte[] content = ByteUtil.srcLittleEndian(s);
		byte[] type = ByteUtil.getBytesType(spfs_opreq_upload);
		byte[] len = ByteUtil.getBytes(content.length + head.length + type.length + 4);
		byte[] send = conactByte(head, len, type, content);


		try {
			dataout.write(send);
			dataout.flush();

			// The file is streamed right after the request in 1024-byte chunks, each flushed; the
			// loop stops at end of file or once sum reaches the length taken before reading.
			BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));

			byte[]  fileInfo = new byte[1024];

			int length;
			int sum = 0;
			do {
				length = bufferedInputStream.read(fileInfo, 0, fileInfo.length);
				if (length <= 0) {
					break;
				}
				sum += length;
				dataout.write(fileInfo, 0, length);
				dataout.flush();
			} while(sum != len_);

			bufferedInputStream.close();
			// Shutting down output sends end-of-stream to the server while leaving input open, so
			// the 11-byte status can still be read.
			socket.shutdownOutput();

			byte[] size_ = readPacket(datain, new byte[0], 11);
			byte[] recevice = new byte[11];
			System.arraycopy(size_, 0, recevice, 0, size_.length);
			reply = String.valueOf(ByteUtil.getInt(getBody(recevice)));
			disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			disconnect();
		}
		return reply;
	}

	/**
	 * 下载文件
	 * @param usr 用户名
	 * @param root 路径
	 * @param priv 隐私验证码
	 * @param filename 下载文件的名字
	 * @param filePath 文件下载路径
	 * @return 返回下载结果标识
	 * @throws UnsupportedEncodingException
	 */
	public String downloadFile(String usr,String root,String priv,String filename, String filePath) throws UnsupportedEncodingException{
		String reply = "";
		byte[] head = ByteUtil.getBytes(spfs_protocol_magic);

		String s = spfs_attr_usr + "=" + usr + "," + spfs_attr_root
				+ "=" + root + "," + spfs_attr_priv + "=" + priv + ","
				+ spfs_attr_filename + "=\"" + filename + "\"";

		byte[] content = ByteUtil.srcLittleEndian(s);
		byte[] type = ByteUtil.getBytesType(spfs_opreq_download);

		byte[] len = ByteUtil.getBytes(content.length + head.length + type.length + 4);

		byte[] send = conactByte(head, len, type, content);

		try {
			dataout.write(send);
			dataout.flush();

			// The reply header is 18 bytes: the usual 10-byte header, then the file length at
			// offsets 10 to 17, decoded by ByteUtil.getLong.
			byte[] size_ = new byte[18];
			new DataInputStream(datain).readFully(size_);
			byte[] size_1 = new byte[8];

			System.arraycopy(size_, 10, size_1, 0, 8);
			long nTotalLen = ByteUtil.getLong(size_1);
			// A negative length throws, and the catch block turns that into the reply 0:0.
			if (nTotalLen < 0) {
				throw new IOException("无效的文件长度");
			}

			byte [] recevice;
			// Files under 4096 bytes are gathered whole in memory and written only after the loop,
			// so a cancelled small download creates no file.
			if(nTotalLen < 4096){
				int nReadLen = 0;
				recevice = new byte[(int)nTotalLen];
				int nIdx = 0;
				fileServerMainActivity.listAdapter.setPlanBig(nTotalLen);
				while (nIdx < nTotalLen) {
					if(downFlag == false)			//退出 循环
						break;
					// Each read asks only for the bytes still missing, so nIdx ends exactly at
					// nTotalLen.
					nReadLen = datain.read(recevice, nIdx, (int) (nTotalLen - nIdx));
					if (nReadLen <= 0) {
						throw new IOException("连接已断开");
					}
					nIdx += nReadLen;
					// Here nTotalLen is under 4096, so f always takes the last branch and the text
					// is received bytes in megabytes with two decimals; 3000 bytes formats as
					// 0.00.
					double f = nTotalLen/1.0/1024/1024;
					DecimalFormat    df   = new DecimalFormat("0.00");//格式化小数
					if(f > 1024){
						f =  nIdx/1.0/1024/1024/84;
					}else if(f < 0){
						f =  nIdx/1.0/1024;
					}else{
						f =  nIdx/1.0/1024/1024;
					}
					String result = df.format(f);
					// The adapter receives the byte count of this read, whereas the large-file
					// branch passes a running chunk count.
					fileServerMainActivity.listAdapter.setProPlanBig(nReadLen, result);
				}
				if(downFlag)	{	//判断是否取消
					File file = new File(filePath);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
					bufferedOutputStream.write(recevice);
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
				}
				// The first reply part is 0 for this in-memory branch even when the download
				// completes.
				reply += "0"+":";
			} else {
				int length;
				int sum = 0;
				int numInfo = 0;
				fileServerMainActivity.listAdapter.setPlanBig(nTotalLen);
				File file = new File(filePath);
				// Large files are written to filePath as chunks arrive, so the file exists from
				// the start and a cancel or a dropped connection leaves a partial file.
				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));

				recevice = new byte[4096];
				do {
					// On cancellation the adapter gets the chunk count with an empty progress
					// string, and the file is closed before leaving the loop.
					if(downFlag == false)			//退出 循环
					{
						fileServerMainActivity.listAdapter.setProPlanBig(numInfo, "");
						bufferedOutputStream.close();
						break;
					}
					// Each read may take up to 4096 bytes, and the loop ends only when sum equals
					// nTotalLen exactly.
					length = datain.read(recevice, 0, recevice.length);
					if(length>0)
					{
						sum += length;
						bufferedOutputStream.write(recevice, 0, length);
						bufferedOutputStream.flush();
					}
					else
					{
						bufferedOutputStream.close();
						throw new IOException("连接已断开");
					}
					numInfo++;
					// Same megabyte text computed from sum; with a total of at most 1024 MB,
					// 10485760 bytes received formats as 10.00, while larger totals use an extra
					// divisor.
					double f = nTotalLen/1.0/1024/1024;
					DecimalFormat    df   = new DecimalFormat("0.00");//格式化小数
					if(f > 1024){
						f =  sum/1.0/1024/1024/84;
					}else if(f < 0){
						f =  sum/1.0/1024;
					}else{
						f =  sum/1.0/1024/1024;
					}
					String result = df.format(f);
					fileServerMainActivity.listAdapter.setProPlanBig(numInfo, result);
				} while(sum != nTotalLen);

				bufferedOutputStream.close();
				// First reply part is 1 for a completed large download and 0 if it was cancelled.
				if(downFlag) {		//判断是否取消
					reply += "1"+":";
				}else{
					reply += "0"+":";
				}
			}

			// Second part is 1 unless cancelled, so results are 0:1 or 1:1 on success and 0:0 on
			// cancellation.
			if(downFlag) {		//判断是否取消
				reply += "1";
			}else{
				reply += "0";
			}

			disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			disconnect();
			// Any I/O failure, including a broken connection mid-transfer, is reported as 0:0, the
			// same as a cancellation.
			reply = "0:0";
		}
		return reply;
	}

	/**
	 * 新建文件夹
	 * @param usr 用户名
	 * @param root 路径
	 * @param priv 隐私验证码
	 * @param filename 原文件名字
	 * @param newname 修改后的到的文件名字
	 * @return  返回服务器回复的标识
	 * @throws UnsupportedEncodingException
	 */
	public String createDirFile(String usr,String root,String priv,String filename, String newname) throws UnsupportedEncodingException{
		String reply = "";
		byte[] head = ByteUtil.getBytes(spfs_protocol_magic);

		// Sent with opcode spfs_opreq_newfldr, carrying both filename and newname; the 11-byte
		// status reply is read as in deleteFile.
		String s = spfs_attr_usr + "=" + usr + "," + spfs_attr_root
				+ "=" + root + "," + spfs_attr_priv + "=" + priv + ","
				+ spfs_attr_filename + "=\"" + filename + "\","
				+ spfs_attr_newname + "=\"" + newname +"\"";

		byte[] content = ByteUtil.srcLittleEndian(s);
		byte[] type = ByteUtil.getBytesType(spfs_opreq_newfldr);

		byte[] len = ByteUtil.getBytes(content.length + head.length + type.length + 4);
		byte[] send = conactByte(head, len, type, content);
		try {
			dataout.write(send);
			dataout.flush();
			byte[] size_ = readPacket(datain, new byte[0], 11);
			byte[] recevice = new byte[11];
			System.arraycopy(size_, 0, recevice, 0, size_.length);
			reply = String.valueOf(ByteUtil.getInt(getBody(recevice)));
			disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			disconnect();
		}
		return reply;
	}

	/**
	 * 发送文件给其他用户
	 * @param usr 用户名
	 * @param root 路径
	 * @param priv 隐私验证码
	 * @param filename 文件名字
	 * @param newname 用户名
	 * @return  返回服务器回复的标识
	 * @throws UnsupportedEncodingException
	 */
	public String sendFile(String usr,String root,String priv,String filename, String newname) throws UnsupportedEncodingException{
		String reply = "";
		byte[] head = ByteUtil.getBytes(spfs_protocol_magic);

		// Sent with opcode spfs_opreq_mailto, with newname carried under the nameex key; reply
		// handling matches deleteFile.
		String s = spfs_attr_usr + "=" + usr + "," + spfs_attr_root
				+ "=" + root + "," + spfs_attr_priv + "=" + priv + ","
				+ spfs_attr_filename + "=\"" + filename + "\","
				+ spfs_attr_newname + "=\"" + newname +"\"";
		byte[] content = ByteUtil.srcLittleEndian(s);
		byte[] type = ByteUtil.getBytesType(spfs_opreq_mailto);

		byte[] len = ByteUtil.getBytes(content.length + head.length + type.length + 4);
		byte[] send = conactByte(head, len, type, content);
		try {
			dataout.write(send);
			dataout.flush();
			byte[] size_ = readPacket(datain, new byte[0], 11);
			byte[] recevice = new byte[11];
			System.arraycopy(size_, 0, recevice, 0, size_.length);
			reply = String.valueOf(ByteUtil.getInt(getBody(recevice)));
			disconnect();
		} catch (IOException e) {
			e.printStackTrace();
			disconnect();
		}
		return reply;
	}

	/**
	 * 列出分享文件
	 * @param usr 用户名
	 * @param root 路径
	 * @param priv 隐私验证码
	 * @param filename 文件名字
	 * @param newuser 用户名
	 * @return 返回服务器回复的字符串
	 * @throws UnsupportedEncodingException
	 */
	public String cutlistFile(String usr,String root,String priv,String filename, String newuser) throws UnsupportedEncodingException{
		String reply = "";
		byte[] head = ByteUtil.getBytes(spfs_protocol_magic);
		// Sent with opcode spfs_opreq_getusrs, with newuser carried under the nameex key.
		String s = spfs_attr_usr + "=" + usr + "," + spfs_attr_root
				+ "=" + root + "," + spfs_attr_priv + "=" + priv + ","
				+ spfs_attr_filename + "=\"" + filename + "\","
				+ spfs_attr_newname + "=\"" +  newuser+"\"";

		byte[] content = ByteUtil.srcLittleEndian(s);
		byte[] type = ByteUtil.getBytesType(spfs_opreq_getusrs);

		byte[] len = ByteUtil.getBytes(content.length + head.length + type.length + 4);
		byte[] send = conactByte(head, len, type, content);
		try {

			dataout.write(send);
			dataout.flush();

			byte[] size_ = new byte[10];
			// Reads through datain rather than in, then parses the text reply like listFile:
			// header, length check, remaining bytes, byte swap and UTF-16 decoding.
			new DataInputStream(datain).readFully(size_);

			int nLen = packSize(size_);

			if(nLen > 11){
				byte[] recevice = readPacket(datain, size_, nLen);

				reply = new String(spliBytes(getBody(recevice)),"UTF-16");
			}else{
				reply = "";
			}
			disconnect();
		} catch (IOException e) {
			// Errors leave reply empty, the same result as a reply with no text.
			e.printStackTrace();
			disconnect();
		}

		return reply;
	}

	/**
	 * Closes the streams and the socket, then nulls all five static fields in finally even if a
	 * close throws, so a second call does nothing. An IOException from any close is dropped, and
	 * the closes after the failing one are skipped.
	 */
	public void disconnect() {
		if (socket != null) {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (datain != null) {
					datain.close();
				}
				if (dataout != null) {
					dataout.close();
				}
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			} finally {
				in = null;
				out = null;
				datain = null;
				dataout = null;
				socket = null;
			}
		}
	}
}
