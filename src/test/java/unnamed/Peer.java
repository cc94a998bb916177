package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/** Another player, straight through the stand-in (no client): each request as the client's packet class writes it. */
class Peer {
	final String name;
	int id, row, col;
	String session = "";
	DataInputStream reply;

	/** Registers (1001) and creates the character (1007); enter() takes it into the world. */
	Peer(String name) throws Exception {
		this.name = name;
		call(1001, name, "adgj", "", "p@x");
		int account = reply.readInt();
		reply.readUTF();
		reply.readByte();
		int serverCode = reply.readInt();
		call(1007, Integer.valueOf(account), Integer.valueOf(serverCode), name, Byte.valueOf((byte) 1), Byte.valueOf((byte) 1),
				Byte.valueOf((byte) 1));
		id = reply.readInt();
	}

	/** The client's own player (its session and character id), for setup only. */
	Peer(String session, int id) {
		this.name = null;
		this.session = session;
		this.id = id;
	}

	/** Enters the world (1010) and reports its cell (1012). */
	void enter(int row, int col) throws Exception {
		send(1010, name, Byte.valueOf((byte) 0));
		session = reply.readUTF();
		this.row = row;
		this.col = col;
		heartbeat();
	}

	/** 1012 from its cell without the player list; brings the invitation waiting for this player. */
	void heartbeat() throws Exception {
		assertEquals(1, send(1012, Byte.valueOf((byte) row), Byte.valueOf((byte) col), Boolean.FALSE));
	}

	Object chara() throws Exception {
		return GameHarness.chars().get(Integer.valueOf(id));
	}

	/** A request with the session header (UTF session, int character id) first. */
	int send(int protocolId, Object... fields) throws Exception {
		Object[] all = new Object[fields.length + 2];
		all[0] = session;
		all[1] = Integer.valueOf(id);
		System.arraycopy(fields, 0, all, 2, fields.length);
		return call(protocolId, all);
	}

	int call(int protocolId, Object... fields) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(protocolId);
		write(out, fields);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + GameHarness.server.port() + "/GameServer/servlet")
				.openConnection(Proxy.NO_PROXY);
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("GAME_PROTOCOL", "WOD");
		c.getOutputStream().write(bytes.toByteArray());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			body.write(buf, 0, n);
		reply = new DataInputStream(new ByteArrayInputStream(body.toByteArray()));
		assertEquals(protocolId, reply.readShort());
		return reply.readByte();
	}

	static void write(DataOutputStream out, Object[] fields) throws Exception {
		for (Object f : fields) {
			if (f instanceof String)
				out.writeUTF((String) f);
			else if (f instanceof Integer)
				out.writeInt(((Integer) f).intValue());
			else if (f instanceof Short)
				out.writeShort(((Short) f).shortValue());
			else if (f instanceof Byte)
				out.writeByte(((Byte) f).byteValue());
			else if (f instanceof Boolean)
				out.writeBoolean(((Boolean) f).booleanValue());
			else
				write(out, (Object[]) f);
		}
	}
}
