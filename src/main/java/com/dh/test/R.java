package com.dh.test;

public final class R {
private R() {}

public static final class drawable {
private drawable() {}

public static final int a1=0x7f0700ca;
public static final int a10=0x7f0700cb;
public static final int a11=0x7f0700cc;
public static final int a12=0x7f0700cd;
public static final int a13=0x7f0700ce;
public static final int a14=0x7f0700cf;
public static final int a15=0x7f0700d0;
public static final int a16=0x7f0700d1;
public static final int a17=0x7f0700d2;
public static final int a18=0x7f0700d3;
public static final int a19=0x7f0700d4;
public static final int a2=0x7f0700d5;
public static final int a20=0x7f0700d6;
public static final int a21=0x7f0700d7;
public static final int a22=0x7f0700d8;
public static final int a23=0x7f0700d9;
public static final int a24=0x7f0700da;
public static final int a25=0x7f0700db;
public static final int a26=0x7f0700dc;
public static final int a27=0x7f0700dd;
public static final int a3=0x7f0700de;
public static final int a4=0x7f0700df;
public static final int a5=0x7f0700e0;
public static final int a6=0x7f0700e1;
public static final int a7=0x7f0700e2;
public static final int a8=0x7f0700e3;
public static final int a9=0x7f0700e4;
public static final int nis_captcha_anim_loading=0x7f07014c;
}

public static final class id {
private id() {}

public static final int img_btn_close=0x7f080158;
public static final int iv_loading=0x7f080159;
public static final int tip_dialog_rl=0x7f08015a;
public static final int tv_status=0x7f08015b;
public static final int web_view=0x7f080153;
}

public static final class layout {
private layout() {}

public static final int dailog_captcha=0x7f0b0056;
public static final int dialog_captcha_tip=0x7f0b0085;
}

public static final class mipmap {
private mipmap() {}

public static final int ic_error=0x7f030000;
public static final int ico_close=0x7f030001;
public static final int rectangle=0x7f030002;
}

public static final class string {
private string() {}

public static final int tip_close=0x7f0c00da;
public static final int tip_init_timeout=0x7f0c00db;
public static final int tip_load_failed=0x7f0c00dc;
public static final int tip_loading=0x7f0c00dd;
public static final int tip_no_network=0x7f0c00de;
public static final int tip_validate_timeout=0x7f0c00df;
}

public static final class style {
private style() {}

public static final int CaptchaDialogStyle=0x7f0d01fd;
}

}
