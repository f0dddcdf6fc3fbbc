package cn.com.pelrara.publicinspect.widget.bottomselector;

/**
 * 底部选择框选完时的回调，依次为第一到第四级的选择，未选到的级别为null
 */
public interface OnAddressSelectedListener {
	void onAddressSelected(BaseBO bo, BaseBO bo2, BaseBO bo3, BaseBO bo4);
}
