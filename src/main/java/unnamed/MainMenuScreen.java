package unnamed;

/**
 * Menu labels: the title menu and the in-game menu.
 */
interface MainMenuScreen {
   String[] titleMenu = new String[]{"新游戏", "继续游戏", "激活正版", "游戏社区", "退出"};
   String[] gameMenu = new String[]{"继续", "保存进度", "激活正版", "游戏社区", "回到标题"};
}
