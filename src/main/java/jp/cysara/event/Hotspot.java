/*
 * A draggable item that remembers where it started and keeps its bounds centred on its current
 * position. It marks itself found once it has been moved at least its radius away from that start.
 */
package jp.cysara.event;

import jp.cysara.framework.core.GameObject;
import jp.cysara.data.csv.MapData;

//--------------------------------------------------------------------------------
//環境との相互作用をするためのコンポーネント
//--------------------------------------------------------------------------------

public class Hotspot extends GameObject {

    //選択されたか
    boolean selected;
    //発見されたか
    boolean found;
    //報告済みか
    boolean reported;
    
    //円の半径
    float radius;
    //中心
    float originX;
    float originY;
    //領域
    float halfWidth;
    float halfHeight;
    
    public Hotspot(float x, float y, float width, float height) {
        super(x, y, width, height);
        // The radius is the larger side; for example 4.5 x 2.75 gives 4.5, so that hotspot must be
        // pulled 4.5 units from its origin to be found.
        if (width >= height) {
            radius = width;
        } else {
            radius = height;
        }
        originX = x;
        originY = y;
        halfWidth = width / 2.0f;
        halfHeight = height / 2.0f;
    }
    
    public void checkProximity(float deltaTime) {
        //座標変換
        bounds.lowerLeft.set(this.position).sub(halfWidth, halfHeight);
        //離れていれば発見
        float distance = MapData.approxDistance(originX - position.x, originY - position.y);
        if (distance >= radius || distance <= -radius) {
            found = true;
        }
    }
    
}
