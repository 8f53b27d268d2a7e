package cn.miteren.network.bean.videoPlayer;

/**
 * 商品详情，原样交给 VideoPlayerView.getDetailSuccess
 */
public class ProductDetailBean {
}
