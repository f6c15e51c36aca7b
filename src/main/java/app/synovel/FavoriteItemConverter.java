/*
 * Builds a new FavoriteSimpleItem from an Item by copying each field through its getter into the
 * matching setter.
 */
package app.synovel;

import com.zennotia.mobile.data.FavoriteSimpleItem;
import com.zennotia.mobile.data.Item;

/**
 * 
 * Converting an {@link Item} to {@link FavoriteSimpleItem}.
 * 
 * @deprecated
 * 
 */
@Deprecated
public class FavoriteItemConverter {

	public static FavoriteSimpleItem convert(final Item source) {
		final FavoriteSimpleItem target = new FavoriteSimpleItem();
		// The target's id comes from the source's hid; every other field maps to a setter of the
		// same name.
		target.setId(source.getHid());
		target.setObjind(source.getObjind());
		target.setAddress(source.getAddress());
		target.setCover(source.getCover());
		target.setFloor(source.getFloor());
		target.setHname(source.getHname());
		target.setLayout(source.getLayout());
		target.setPrice(source.getPrice());
		target.setStatus(source.getStatus());
		target.setTotalSize(source.getTotalSize());
		target.setTypecodeName(source.getTypecodeName());
		target.setUsecodeName(source.getUsecodeName());
		return target;
	}
}
