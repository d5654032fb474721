package com.norbera.common;

import java.util.ArrayList;

import org.w3c.dom.Element;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

/**
 * Base of every defined view: holds the settings given before BuildView, the child views of a
 * container and the Android view that BuildView made.
 */
public abstract class DefinesView implements ImageReceivedCallback {

	// true: remote images go through the image library's disk cache; false: an ImageReceiver
	static boolean storeImages = true;

	protected Context context = null;
	protected Activity activity = null;
	protected Element elem = null;
	protected ArrayList<DefinesView> list = new ArrayList<DefinesView>();
	protected View view = null;
	protected int bgColor = Color.TRANSPARENT;
	protected int fgColor = Color.BLACK;
	protected int gravity = Gravity.NO_GRAVITY;

	public DefinesView(Context context)
	{
		this.context = context;
		if (context instanceof Activity)
		{
			this.activity = (Activity)context;
		}
	}

	public DefinesView(NorbeRaElement elem, Context context)
	{
		this(context);
		if (elem != null)
		{
			this.elem = elem.elem;
		}
	}

	public abstract View BuildView(Context context);

	protected boolean AddDefinesView(DefinesView definesView, Context context)
	{
		boolean bOK = false;
		if (definesView != null)
		{
			list.add(definesView);
			bOK = true;
		}
		return bOK;
	}

	public String GetName()
	{
		return (elem != null ? elem.getAttribute("name") : "");
	}

	/**
	 * This view when it has the name, else the first child (at any depth) that has it; null if none.
	 */
	public DefinesView GetDefinesView(String name)
	{
		if (name == null) return null;
		if (name.equals(GetName())) return this;
		for (DefinesView dv : list)
		{
			DefinesView found = dv.GetDefinesView(name);
			if (found != null) return found;
		}
		return null;
	}

	public View GetView()
	{
		return view;
	}

	public void SetBackgroundColor(int color)
	{
		this.bgColor = color;
	}

	public void SetGravity(int gravity)
	{
		this.gravity = gravity;
	}

	public void SetStoreImages(Activity activity, boolean val)
	{
		this.activity = activity;
		storeImages = val;
	}

	@Override
	public void onImageReceived(ImageDisplayer displayer)
	{
		if (activity != null)
		{
			activity.runOnUiThread(displayer);
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(displayer);
		}
	}
}
