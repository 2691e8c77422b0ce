/*
 * Callbacks that ViewPagerLayoutManager sends as pages appear, leave the screen and come to rest.
 */
package ten.ecnaillagip.xidexm.guanggaolm.viewpager;

public interface OnViewPagerListener {
    //第一页已加载
    void onInitComplete();

    //页面离开屏幕，isNext为向后翻页
    void onPageRelease(boolean isNext, int position);

    //翻页停止，isBottom为最后一页
    void onPageSelected(int position, boolean isBottom);
}
