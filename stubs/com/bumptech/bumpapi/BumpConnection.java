/*
 * Stand-in for the device-pairing service's connection (the pairing service is gone).
 * A loopback: the two ends of a pair live in this process, and what one end sends is handed to
 * the other end's listener on the UI thread (kept until a listener is set). It travels in an
 * Intent as its id in this process.
 */
package com.bumptech.bumpapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class BumpConnection implements Parcelable
{
	private static final HashMap<Integer, BumpConnection> connections = new HashMap<Integer, BumpConnection>();
	private static int nextId = 1;

	private final int id;
	private BumpConnection peer = null;
	private BumpAPIListener listener = null;
	private final ArrayList<byte[]> pending = new ArrayList<byte[]>();
	private boolean connected = true;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private BumpConnection(int id)
	{
		this.id = id;
	}

	/**
	 * Two linked ends.
	 */
	static synchronized BumpConnection[] CreatePair()
	{
		BumpConnection a = new BumpConnection(nextId++);
		BumpConnection b = new BumpConnection(nextId++);
		a.peer = b;
		b.peer = a;
		connections.put(a.id, a);
		connections.put(b.id, b);
		return new BumpConnection[] { a, b };
	}

	public void setListener(BumpAPIListener listener)
	{
		synchronized (this)
		{
			this.listener = listener;
		}
		Deliver();
	}

	public void send(byte[] data)
	{
		if (!connected)
			return;
		synchronized (peer)
		{
			peer.pending.add(data.clone());
		}
		peer.Deliver();
	}

	public void disconnect()
	{
		if (!connected)
			return;
		connected = false;
		peer.connected = false;
		synchronized (BumpConnection.class)
		{
			connections.remove(id);
			connections.remove(peer.id);
		}
		Disconnected(BumpDisconnectReason.END_USER_QUIT);
		peer.Disconnected(BumpDisconnectReason.END_OTHER_USER_QUIT);
	}

	private void Deliver()
	{
		uiHandler.post(new Runnable() {
			public void run()
			{
				while (true)
				{
					byte[] data;
					BumpAPIListener l;
					synchronized (BumpConnection.this)
					{
						if (listener == null || pending.isEmpty())
							return;
						data = pending.remove(0);
						l = listener;
					}
					l.bumpDataReceived(data);
				}
			}
		});
	}

	private void Disconnected(final BumpDisconnectReason reason)
	{
		uiHandler.post(new Runnable() {
			public void run()
			{
				BumpAPIListener l;
				synchronized (BumpConnection.this)
				{
					l = listener;
				}
				if (l != null)
					l.bumpDisconnect(reason);
			}
		});
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(id);
	}

	public static final Parcelable.Creator<BumpConnection> CREATOR = new Parcelable.Creator<BumpConnection>() {
		public BumpConnection createFromParcel(Parcel in)
		{
			synchronized (BumpConnection.class)
			{
				return connections.get(in.readInt());
			}
		}

		public BumpConnection[] newArray(int size)
		{
			return new BumpConnection[size];
		}
	};
}
