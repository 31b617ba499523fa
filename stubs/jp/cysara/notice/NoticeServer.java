/*
 * Stand-in for the game's notice server: a plain HTTP server on this machine that answers every
 * request with one notice text, encoded in Shift_JIS as the game decodes it. The game is pointed
 * at it with -Dghostlodge.infoUrl=http://localhost:PORT/info.txt.
 * Run: java stubs/jp/cysara/notice/NoticeServer.java [PORT [NOTICE_FILE]]
 * (the notice file is read as UTF-8; without one it serves the notice below).
 */
package jp.cysara.notice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Answers every path and method with the same Shift_JIS notice and status 200; main leaves it
 * running on port 8089 unless given another.
 */
public class NoticeServer {
	public static final String NOTICE = "広告更新頻度:60\n更新日:2026/12/01\nTITLE:お知らせ\n"
			+ "MESSAGE:新しい脱出ゲームを公開しました。\nhttp://games.example/escape_games.html";

	final HttpServer server;
	/** The text served. */
	public final String notice;

	public NoticeServer(int port, String notice) throws IOException {
		this.notice = notice;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			byte[] body = this.notice.getBytes(Charset.forName("Shift_JIS"));
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/info.txt";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		String notice = args.length > 1 ? new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8) : NOTICE;
		System.out.println("Serving the notice at " + new NoticeServer(port, notice).url());
	}
}
