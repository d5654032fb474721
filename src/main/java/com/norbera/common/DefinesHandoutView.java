/*
 * Keeps an ordered list of handout buttons and lays them out in one horizontal row, split into a
 * left group and a right-aligned group. Each Add method creates one kind of button, passes this
 * view to it as its click handler and appends it. BuildView reads the list once, so buttons must
 * be added before it runs. A click from any button comes back through OnHandoutButtonClick and is
 * forwarded to the handler given at construction, whose int result goes back to the button.
 */
package com.norbera.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DefinesHandoutView extends DefinesView implements DefinesHandoutButtonHandler
{
  /**
   * Buttons in insertion order. BuildView keeps that order within each side, and GetButton returns
   * the first button whose name matches.
   */
  private ArrayList<DefinesHandoutButton> handoutButtonList;
  private int pos = 0;
  /**
   * Receiver for forwarded button clicks; only the first constructor sets it.
   */
  private DefinesHandoutViewHandler handler = null;

  public DefinesHandoutView(Context context, DefinesHandoutViewHandler handler)
  {
    super(context);
    this.handler = handler;
    handoutButtonList = new ArrayList<DefinesHandoutButton>();
  }

  public DefinesHandoutView(NorbeRaElement elem, Context context)
  {
    super(elem, context);
  }

  public void SetPos(int pos)
  {
    this.pos = pos;
  }

  public DefinesHandoutButton AddSlides(Context context, boolean bLeftSide)
  {
    DefinesHandoutButton button = new DefinesSlidesHandout(context, this, bLeftSide);
    handoutButtonList.add(button);
    return button;
  }

  public DefinesHandoutButton AddMap(Context context, boolean bLeftSide)
  {
    DefinesHandoutButton button = new DefinesMapHandout(context, this, bLeftSide);
    handoutButtonList.add(button);
    return button;
  }

  public DefinesHandoutButton AddNearMe(Context context, boolean bLeftSide)
  {
    DefinesHandoutButton button = new DefinesNearMeHandout(context, this, bLeftSide);
    handoutButtonList.add(button);
    return button;
  }

  public DefinesHandoutButton AddMic(Context context, boolean bLeftSide)
  {
    DefinesHandoutButton button = new DefinesMicHandout(context, this, bLeftSide);
    handoutButtonList.add(button);
    return button;
  }

  public void AddShare(Context context, boolean bLeftSide, int resIndex)
  {
    DefinesHandoutButton button = new DefinesShareHandout(context, this, bLeftSide);
    // The resource index is set on the button before it is appended, so it is in place when
    // BuildView asks the button for its view.
    button.SetItemIndex(resIndex);
    handoutButtonList.add(button);
  }
  
  public DefinesUrlHandout AddUrl(Context context, boolean bLeftSide, int resIndex)
  {
    DefinesUrlHandout button = new DefinesUrlHandout(context, this, bLeftSide);
    button.SetItemIndex(resIndex);
    handoutButtonList.add(button);
    return button;
  }

  public DefinesEmailHandout AddEmail(Context context, boolean bLeftSide)
  {
    DefinesEmailHandout button = new DefinesEmailHandout(context, this, bLeftSide);
    handoutButtonList.add(button);
    return button;
  }

  public DefinesMessageHandout AddMessage(Context context, boolean bLeftSide, boolean bNew)
  {
    DefinesMessageHandout button = new DefinesMessageHandout(context, this, bLeftSide, bNew);    
    handoutButtonList.add(button);
    return button;
  }
  
  public DefinesScheduleHandout AddSchedule(Context context, boolean bLeftSide, int resourceID)
  {
    DefinesScheduleHandout button = new DefinesScheduleHandout(context, this, bLeftSide, resourceID);    
    handoutButtonList.add(button);
    return button;
  }
  
  public DefinesHandoutButton AddNotes(Context context, boolean bLeftSide, int resourceID)
  {
    DefinesHandoutButton button = new DefinesNotesHandout(context, this, bLeftSide, resourceID);
    handoutButtonList.add(button);
    return button;
  }

  public DefinesHandoutButton AddLike(Context context, boolean bLeftSide, int resourceID)
  {
    DefinesHandoutButton button = new DefinesLikeHandout(context, this, bLeftSide, resourceID);
    handoutButtonList.add(button);
    return button;
  }
  
  /**
   * Linear scan that returns the first button whose GetName equals name exactly, case-sensitively.
   * It returns null when nothing matches or the list was never created.
   */
  public DefinesHandoutButton GetButton(Context context, String name)
  {
    if (handoutButtonList != null)
    {
      for (int j = 0; j < handoutButtonList.size(); j++)
        if (handoutButtonList.get(j).GetName().equals(name))
          return handoutButtonList.get(j);
    }
    return null;
  }

  @Override
  public View BuildView(Context context)
  {
    // Ten-unit margin converted by EPUtility.PixelWidth. It is used as the left padding of the
    // left group and the right padding of the right group.
    int pw10 = EPUtility.PixelWidth(10);
    LinearLayout linLayout = new LinearLayout(context);
    linLayout.setBaselineAligned(false);
    linLayout.setOrientation(LinearLayout.HORIZONTAL);
    
    LinearLayout linLayoutLeft = new LinearLayout(context);
    linLayoutLeft.setBaselineAligned(false);
    linLayoutLeft.setOrientation(LinearLayout.HORIZONTAL);
    linLayoutLeft.setPadding(pw10, 0, 0, 0);
    
    LinearLayout linLayoutRight = new LinearLayout(context);
    linLayoutRight.setBaselineAligned(false);
    linLayoutRight.setOrientation(LinearLayout.HORIZONTAL);
    linLayoutRight.setGravity(Gravity.RIGHT);
    // The right group is added after the left group and fills the rest of the row, and its right
    // gravity pushes its children to the far edge. Right-side buttons therefore sit against the
    // right margin however many left-side buttons there are.
    linLayoutRight.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    linLayoutRight.setPadding(0, 0, pw10, 0);
    
    int num = handoutButtonList.size();    
    for (int i = 0; i < num; i++)
    {
      // Each button is routed by its isLeft flag and builds its own view here, at layout time, so
      // a button's state must be set before this call.
      if (handoutButtonList.get(i).isLeft())
        linLayoutLeft.addView(handoutButtonList.get(i).BuildView(context));
      else
        linLayoutRight.addView(handoutButtonList.get(i).BuildView(context));
    }
    
    linLayout.addView(linLayoutLeft);
    linLayout.addView(linLayoutRight);
    return linLayout;
  }

  @Override
  public int OnHandoutButtonClick(String name, int viewID, int resIndex)
  {
    // Name, view id and resource index reach the handler unchanged, and its result is returned to
    // the calling button.
    return this.handler.OnHandoutButtonClick(name, viewID, resIndex);  
  }
}
