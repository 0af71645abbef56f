package com.ixvevio.eqy;

//合作网页界面：与webmain一样显示c_cur_url的页面
public class coopwebmain extends webmain {
}
