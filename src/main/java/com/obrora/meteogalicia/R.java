package com.obrora.meteogalicia;

public final class R {
    public static final class array {
        public static final int Corunha=0x7f060003;
        public static final int Lugo=0x7f060004;
        public static final int Ourense=0x7f060005;
        public static final int Pontevedra=0x7f060006;
        public static final int concellos_corunha=0x7f060008;
        public static final int concellos_lugo=0x7f060009;
        public static final int concellos_ourense=0x7f06000a;
        public static final int concellos_pontevedra=0x7f06000b;
        public static final int localidades=0x7f060007;
        public static final int provincias=0x7f060002;
        public static final int spinner_vacio=0x7f060000;
        public static final int tema=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int appwidget_bg=0x7f020000;
        public static final int appwidget_bg_clickable=0x7f020001;
        public static final int appwidget_bg_focused=0x7f020002;
        public static final int appwidget_bg_pressed=0x7f020003;
        public static final int appwidget_button_center=0x7f020004;
        public static final int appwidget_button_left=0x7f020005;
        public static final int appwidget_button_right=0x7f020006;
        public static final int appwidget_dark_bg=0x7f020007;
        public static final int appwidget_dark_bg_clickable=0x7f020008;
        public static final int appwidget_dark_bg_focused=0x7f020009;
        public static final int appwidget_dark_bg_pressed=0x7f02000a;
        public static final int appwidget_inner_focused_c=0x7f02000b;
        public static final int appwidget_inner_focused_l=0x7f02000c;
        public static final int appwidget_inner_focused_r=0x7f02000d;
        public static final int appwidget_inner_pressed_c=0x7f02000e;
        public static final int appwidget_inner_pressed_l=0x7f02000f;
        public static final int appwidget_inner_pressed_r=0x7f020010;
        public static final int appwidget_transp_bg_clickable=0x7f020011;
        public static final int boton_normal=0x7f020012;
        public static final int boton_presionado=0x7f020013;
        public static final int boton_seleccionado=0x7f020014;
        public static final int botones=0x7f020015;
        public static final int brujula2=0x7f020016;
        public static final int capa_inferior=0x7f020017;
        public static final int capa_superior=0x7f020018;
        public static final int e1=0x7f020019;
        public static final int e2=0x7f02001a;
        public static final int e3=0x7f02001b;
        public static final int fondo_reloj=0x7f02001c;
        public static final int ico1=0x7f02001d;
        public static final int ico10=0x7f02001e;
        public static final int ico12=0x7f02001f;
        public static final int ico13=0x7f020020;
        public static final int ico2=0x7f020021;
        public static final int ico20=0x7f020022;
        public static final int ico3=0x7f020023;
        public static final int ico4=0x7f020024;
        public static final int ico5=0x7f020025;
        public static final int ico6=0x7f020026;
        public static final int ico7=0x7f020027;
        public static final int ico9=0x7f020028;
        public static final int icon=0x7f020029;
        public static final int myshape=0x7f02002a;
        public static final int myshape_branco=0x7f02002b;
        public static final int myshape_semitransp=0x7f02002c;
        public static final int myshape_semitransp_moderno=0x7f02002d;
        public static final int myshape_transp=0x7f02002e;
        public static final int n1=0x7f02002f;
        public static final int n2=0x7f020030;
        public static final int n3=0x7f020031;
        public static final int ne1=0x7f020032;
        public static final int ne2=0x7f020033;
        public static final int ne3=0x7f020034;
        public static final int noite1=0x7f020035;
        public static final int noite12=0x7f020036;
        public static final int noite13=0x7f020037;
        public static final int noite2=0x7f020038;
        public static final int noite3=0x7f020039;
        public static final int noite4=0x7f02003a;
        public static final int noite5=0x7f02003b;
        public static final int noite7=0x7f02003c;
        public static final int nw1=0x7f02003d;
        public static final int nw2=0x7f02003e;
        public static final int nw3=0x7f02003f;
        public static final int s1=0x7f020040;
        public static final int s2=0x7f020041;
        public static final int s3=0x7f020042;
        public static final int se1=0x7f020043;
        public static final int se2=0x7f020044;
        public static final int se3=0x7f020045;
        public static final int sendato=0x7f020046;
        public static final int sendato_big=0x7f020047;
        public static final int separador=0x7f020048;
        public static final int storm=0x7f020049;
        public static final int sw1=0x7f02004a;
        public static final int sw2=0x7f02004b;
        public static final int sw3=0x7f02004c;
        public static final int temp1=0x7f02004d;
        public static final int temp2=0x7f02004e;
        public static final int temp3=0x7f02004f;
        public static final int var=0x7f020050;
        public static final int w1=0x7f020051;
        public static final int w2=0x7f020052;
        public static final int w3=0x7f020053;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f080000;
        public static final int TableLayout1=0x7f080002;
        public static final int button1=0x7f08000f;
        public static final int button2=0x7f080013;
        public static final int checkBox1=0x7f080004;
        public static final int chuvia=0x7f08001a;
        public static final int estacion=0x7f080015;
        public static final int horas=0x7f08001f;
        public static final int hoxe_manhan=0x7f080027;
        public static final int hoxe_noite=0x7f080029;
        public static final int hoxe_tarde=0x7f080028;
        public static final int humedad=0x7f080019;
        public static final int imageView1=0x7f080016;
        public static final int imageView2=0x7f08001c;
        public static final int imageView3=0x7f08001d;
        public static final int layout_moderno=0x7f080014;
        public static final int layout_reloxo=0x7f08001e;
        public static final int localidade=0x7f080024;
        public static final int manha_manhan=0x7f08002b;
        public static final int manha_noite=0x7f08002d;
        public static final int manha_tarde=0x7f08002c;
        public static final int minutos=0x7f080020;
        public static final int scrollView1=0x7f080001;
        public static final int sensacion=0x7f080017;
        public static final int sep=0x7f08002a;
        public static final int spinner1=0x7f080008;
        public static final int spinner2=0x7f08000b;
        public static final int spinner3=0x7f08000e;
        public static final int spinner4=0x7f080012;
        public static final int tableLayout1=0x7f080005;
        public static final int tableRow1=0x7f080006;
        public static final int tableRow2=0x7f080009;
        public static final int tableRow3=0x7f08000c;
        public static final int tableRow4=0x7f080010;
        public static final int temp_hoxe=0x7f080025;
        public static final int temp_manha=0x7f080026;
        public static final int temperatura=0x7f080018;
        public static final int textView1=0x7f080003;
        public static final int textView2=0x7f080007;
        public static final int textView3=0x7f08000a;
        public static final int textView4=0x7f08000d;
        public static final int textView5=0x7f080011;
        public static final int vento=0x7f08001b;
        public static final int widget_layout=0x7f080021;
        public static final int widget_layout_branco=0x7f080022;
        public static final int widget_layout_pre=0x7f080023;
        public static final int widget_layout_pre_branco=0x7f08002e;
        public static final int widget_layout_pre_transparente=0x7f08002f;
        public static final int widget_layout_pre_transparente_brancas=0x7f080030;
        public static final int widget_layout_transparente=0x7f080031;
        public static final int widget_layout_transparente_brancas=0x7f080032;
    }
    public static final class layout {
        public static final int config=0x7f030000;
        public static final int config_moderno=0x7f030001;
        public static final int config_pre=0x7f030002;
        public static final int dialogo=0x7f030003;
        public static final int layout_moderno=0x7f030004;
        public static final int layout_reloxo=0x7f030005;
        public static final int widget_layout=0x7f030006;
        public static final int widget_layout_branco=0x7f030007;
        public static final int widget_layout_pre=0x7f030008;
        public static final int widget_layout_pre_branco=0x7f030009;
        public static final int widget_layout_pre_transparente=0x7f03000a;
        public static final int widget_layout_pre_transparente_brancas=0x7f03000b;
        public static final int widget_layout_transparente=0x7f03000c;
        public static final int widget_layout_transparente_brancas=0x7f03000d;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int Theme_Transparent=0x7f070000;
    }
    public static final class xml {
        public static final int estaciones=0x7f040000;
        public static final int widget_info=0x7f040001;
        public static final int widget_info_grande=0x7f040002;
        public static final int widget_info_prev=0x7f040003;
        public static final int widget_info_reloxo=0x7f040004;
    }
}
