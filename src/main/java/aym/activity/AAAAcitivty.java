package aym.activity;

import net.tsz.afinal.FinalActivity;

/**
 * 所有界面的基类：afinal 的注解注入（@ViewInject）在 setContentView 后生效
 */
public class AAAAcitivty extends FinalActivity {
}
