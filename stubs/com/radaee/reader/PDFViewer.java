/*
 * Stand-in for the PDF renderer's viewer (the renderer library is not available).
 * A plain View that shows which page of the opened document is on screen; it does not
 * render the page's content.
 */
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.radaee.pdf.Document;

public class PDFViewer extends View
{
	private Document doc = null;
	private int page = 0;
	private final Paint paint = new Paint();

	public PDFViewer(Context context)
	{
		super(context);
		setBackgroundColor(Color.WHITE);
		paint.setColor(Color.BLACK);
		paint.setTextSize(32);
		paint.setAntiAlias(true);
	}

	public void Open(int page, Document doc)
	{
		this.page = page;
		this.doc = doc;
		setContentDescription(GetText());
		invalidate();
	}

	public void Close()
	{
		doc = null;
		setContentDescription("");
		invalidate();
	}

	private String GetText()
	{
		return "Page " + (page + 1) + " of " + (doc == null ? 0 : doc.GetPageCount());
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (doc != null)
			canvas.drawText(GetText(), 20, 60, paint);
	}
}
