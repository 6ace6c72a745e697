/*
 * Entry point that turns off debug mode, marks Game ready, attaches a new Game to MidletHelper,
 * stores itself in Game.midlet and runs the inherited worker on a new thread.
 */
package unnamed;

import app.ui.Game;

import eb.MidletHelper;
import eb.MyMidlet;

/**
 * 初始化入口
 */
public class MainMidlet extends MyMidlet {
    private Game core;

    public MainMidlet() {
        Game.debugMode = false;
        Game.ready = true;
        core = new Game();
        MidletHelper.attach(core);
        // 保存midlet
        Game.midlet = this;
        // 启动程序
        new Thread(super.worker).start();
    }
}
