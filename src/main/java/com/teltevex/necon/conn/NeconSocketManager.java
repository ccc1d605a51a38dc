/*
 * Keeps one TCP socket at a time and passes each chunk it reads to the listener as Latin-1 text.
 * connect opens a socket on a new thread, closes the earlier socket only once the new one is up,
 * reports onConnected(true), and then reads on that same thread until the stream ends. send writes
 * on a short-lived thread of its own. mSocket is volatile because all these threads share it.
 */
package com.teltevex.necon.conn;

import com.teltevex.necon.util.MLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * TCP link to a hub or a smart plug. connect, send and the reader run on their own threads and
 * tell the listener from there.
 */
public class NeconSocketManager {
	public interface ConnectionListener {
		void onConnected(boolean connected);

		void onDataReceived(String packet);

		void onBadDataReceived(String data);
	}

	/**
	 * The timeout for the TCP handshake: five seconds, given in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT = 5000;

	private final ConnectionListener mListener;
	private volatile Socket mSocket;

	public NeconSocketManager(ConnectionListener listener) {
		mListener = listener;
	}

	public boolean isConnected() {
		Socket socket = mSocket;
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public void connect(final String ip, final int port) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket socket = new Socket();
				try {
					socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
				} catch (Exception e) {
					MLog.w("connect failed", ip, port, e);
					mListener.onConnected(false);
					return;
				}
				disconnect();
				mSocket = socket;
				mListener.onConnected(true);
				read(socket);
			}
		}).start();
	}

	private void read(Socket socket) {
		byte[] buffer = new byte[4096];
		try {
			InputStream in = socket.getInputStream();
			int n;
			// Each chunk is decoded as ISO-8859-1, one char per byte, so no byte is lost when a
			// chunk ends partway through a frame.
			while ((n = in.read(buffer)) > 0)
				mListener.onDataReceived(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
		} catch (Exception e) {
			MLog.d("socket closed", e);
		}
		// Only the socket that is still current reports the drop; a socket closed by disconnect or
		// replaced by a newer connect ends without telling the listener.
		if (mSocket == socket) {
			mSocket = null;
			mListener.onConnected(false);
		}
	}

	public void send(final byte[] data) {
		// The socket is captured now, so data sent just before a reconnect is written to the old
		// link or fails there.
		final Socket socket = mSocket;
		if (socket == null || data == null)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OutputStream out = socket.getOutputStream();
					// Locking on the socket keeps two sends, each on its own thread, from mixing
					// their bytes.
					synchronized (socket) {
						out.write(data);
						out.flush();
					}
				} catch (Exception e) {
					MLog.w("send failed", e);
				}
			}
		}).start();
	}

	/**
	 * Closes the link without telling the listener.
	 */
	public void disconnect() {
		Socket socket = mSocket;
		mSocket = null;
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
