/*
 * Draws a view's shadow through a Paint shadow layer whose color follows the selected state and
 * whose blur and offsets scale with elevation, taken from a ShadowStyle. setClipping lets the
 * shadow spread beyond the view by turning off child clipping on up to two ancestors, and later
 * restores their saved settings. shadowPaint must be set before updateShadow is called.
 */
package app.shadow;

import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.common.MathUtils;

public final class ShadowDrawer
{
  public ShadowStyle style;
  public float shadowOffsetX;
  public float shadowOffsetY;
  public RectF bounds;
  public int shadowColor;
  public float elevation;
  public boolean clipping;
  public Paint shadowPaint;
  public boolean[] savedClipChildren;
  
  public final void setClipping(View view, boolean enabled)
  {
    // Repeated calls with the same value do nothing, so the saved states are not overwritten.
    if(clipping == enabled) return;
    
    this.clipping = enabled;
    
    if(enabled)
    {
      // Index 0 holds the direct parent's setting and index 1 the grandparent's; the walk stops at
      // the first view that has no parent.
      this.savedClipChildren = new boolean[2];
      for(int i = 0; i < 2; i++)
      {
        ViewParent viewParent = view.getParent();
        if(viewParent == null) break;
        
        // The cast assumes that each parent is a ViewGroup.
        ViewGroup parentGroup = (ViewGroup)viewParent;
        this.savedClipChildren[i] = parentGroup.getClipChildren();
        parentGroup.setClipChildren(false);
        view = parentGroup;
      }
      return;
    }
    
    // Restores in the same order, walking up from the given view, so the view must still sit under
    // the same parents.
    for(int i = 0; i < 2; i++)
    {
      ViewParent viewParent = view.getParent();
      if(viewParent == null) break;
      
      ViewGroup parentGroup = (ViewGroup)viewParent;
      parentGroup.setClipChildren(this.savedClipChildren[i]);
      view = parentGroup;
    }
    
    this.savedClipChildren = null;
  }
  
  public final void updateShadow(boolean selected, float elevation, ShadowStyle style)
  {
    this.shadowColor = selected ? style.colorOn : style.colorOff;
    this.shadowPaint.setColor(this.shadowColor);
    
    // The paint color is set on every call, but the shadow layer, with its color and scaled
    // geometry, is set only when elevation changes.
    if(this.elevation == elevation) return;
    
    this.elevation = elevation;
    this.shadowOffsetX = MathUtils.scale(elevation, style.offsetX);
    this.shadowOffsetY = MathUtils.scale(elevation, style.offsetY);
    this.shadowPaint.setShadowLayer(MathUtils.scale(elevation, style.blurRadius), this.shadowOffsetX, this.shadowOffsetY, this.shadowColor);
  }
  
}
