/*
 * Keeps messages that could not be sent in a local file, one Gson JSON line per Msg, so a retry
 * job can later read them back and try again. Writes append to the file, and readMsg takes
 * everything at once and deletes the file, so a stored message is returned by at most one read.
 * All three file operations synchronize on the class, so a write cannot land between a read and
 * its delete.
 */
package com.ralvalor.sc.client.extension;

import com.google.gson.Gson;
import com.ralvalor.sc.model.Msg;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 发送失败消息的本地文件队列: 工作目录下的 sc-filequeue.json, 每行一条JSON消息
 */
public class FileQueue {
	/**
	 * Relative path, so the file sits in the process's working directory.
	 */
	private static final File FILE = new File("sc-filequeue.json");
	private static Gson gson = new Gson();

	public static void writeMsg(Msg msg) throws IOException {
		writeMsg(Collections.singletonList(msg));
	}

	/**
	 * CREATE and APPEND make the first write create the file and later ones add lines after the
	 * earlier ones.
	 */
	public static synchronized void writeMsg(List<Msg> msgs) throws IOException {
		List<String> lines = new ArrayList<String>();
		for (Msg msg : msgs) {
			lines.add(gson.toJson(msg));
		}
		Files.write(FILE.toPath(), lines, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/**
	 * 读出全部消息并删除文件
	 */
	public static synchronized List<Msg> readMsg() throws IOException {
		List<Msg> msgs = new ArrayList<Msg>();
		if (FILE.exists()) {
			for (String line : Files.readAllLines(FILE.toPath(), StandardCharsets.UTF_8)) {
				msgs.add(gson.fromJson(line, Msg.class));
			}
			// Deleted only after every line parsed; if a line fails, the exception leaves the file
			// in place for the next read.
			Files.delete(FILE.toPath());
		}
		return msgs;
	}

	public static synchronized boolean exists() {
		return FILE.exists();
	}
}
