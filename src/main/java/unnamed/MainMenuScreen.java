package unnamed;

/**
 * Menu labels: the title menu, the in-game menu and the yes/no choice.
 */
interface MainMenuScreen {
   String[] titleMenu = new String[]{"新游戏", "继续游戏", "激活正版", "游戏社区", "退出"};
   String[] gameMenu = new String[]{"继续", "保存进度", "激活正版", "游戏社区", "回到标题"};
   String[] confirmMenu = new String[]{"是", "否"};
}
