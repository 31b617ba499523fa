package jp.cysara.data.csv;

import java.util.Comparator;

import jp.cysara.framework.core.GameObject;

public class PositionComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
	return	compareItems((GameObject)lhs,(GameObject)rhs);
	}
	
	/**
	 * Sorts descending: a higher bottom edge (bounds.lowerLeft.y) first, then a higher type.
	 * A tie in both returns 0.
	 */
	public int compareItems(GameObject a,GameObject b){
		if(a.bounds.lowerLeft.y>b.bounds.lowerLeft.y)return -1;
		else if(a.bounds.lowerLeft.y<b.bounds.lowerLeft.y)return 1;
		else if(a.type>b.type)return -1;
		else if (a.type<b.type)return 1;
		else return 0;
	}

}
