package jp.cysara.data.csv;

import java.util.Comparator;

import jp.cysara.engine.core.LayerItem;

public class PositionComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
	return	compareItems((LayerItem)lhs,(LayerItem)rhs);
	}
	
	/**
	 * Sorts descending: higher order first, then higher index. Items with order 2 come before
	 * order 1, and a tie in both returns 0.
	 */
	public int compareItems(LayerItem a,LayerItem b){
		if(a.context.data.order>b.context.data.order)return -1;
		else if(a.context.data.order<b.context.data.order)return 1;
		else if(a.index>b.index)return -1;
		else if (a.index<b.index)return 1;
		else return 0;
	}

}
