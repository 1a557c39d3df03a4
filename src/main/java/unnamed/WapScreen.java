/*
 * Screen that sends a link by SMS to a phone number the user enters or picks from contacts. It
 * shows one of three menus, chosen by the inherited page value: page 0 holds the main menu, page 1
 * the contact list and page 2 the phone numbers of one contact. onCommand handles each command id,
 * switches pages with showPage, and fills numberField with the chosen number. refreshMenu and
 * drawMenu use the same page value. buildMenu must run before page 0 is refreshed or drawn,
 * because menu stays null until then.
 */
package unnamed;

import phone.Midlet;

public final class WapScreen extends BaseScreen
{
    private String wapLink = null;
    private String wapNumber = null;

    Menu menu = null;

    public TextField numberField = null;

    // Contact's picker
    private Menu contactMenu = null;

    //Contact's phones
    private Menu choiceMenu = null;

    /**
     * Placeholder store; command 1 replaces it with ContactStore.load() before any contact is
     * read.
     */
    private ContactStore contacts = new ContactStore
            (
                    (byte)5,
                    (byte)5,
                    20
            );

    public boolean dirty = false;

    /**
     * WAP screen
     */
    public WapScreen(int index)
    {
        // Link and sample number come from sms.ini first; a non-empty application property of the
        // same name overrides each.
        super(0,0, Layout.screenWidth, Layout.screenHeight, index);

        IniFile f = IniFile.load("sms.ini", ':');

        this.wapLink    = f.get("WAP-Link");
        this.wapNumber  = f.get("WAP-Number-Sample");

        String tmp = null;

        tmp = Midlet.instance.getAppProperty("WAP-Link");

        if (tmp != null && tmp.length() > 0)
            wapLink = tmp;

        tmp = Midlet.instance.getAppProperty("WAP-Number-Sample");

        if (tmp != null && tmp.length() > 0)
            wapNumber = tmp;

    }


    /**
     * Build screen's menu
     */
    public final void buildMenu()
    {
        this.setState(0);

        // The menu is created once; later calls keep the existing items, including any text
        // already typed into numberField.
        if (this.menu == null)
        {
            this.menu = new Menu(this, Fonts.font, Strings.WAP_TITLE, this.index);

            this.menu.setBackCommand(Strings.backText, 0);

            WrappedText wap = new WrappedText(Strings.NUMBER_SAMPLE);

            wap.append(" " + this.wapNumber);

            this.menu.add(new MenuItemWrapper(wap, 0));

            this.numberField = new TextField
                    (
                            new WrappedText(-1),
                            new WrappedText(Strings.PHONE_NUMBER),
                            new WrappedText(-1).toString(),
                            18, (byte)javax.microedition.lcdui.TextField.PHONENUMBER,
                            new WrappedText(Strings.ENTER_NUMBER),
                            0
                    );

            //Set "+"
            this.numberField.setText("+");

            this.menu.add(this.numberField);

            if (Platform.hasContacts())
                this.menu.add(new MenuItem(new WrappedText(Strings.CONTACTS), new WrappedText(Strings.selectText), 1, 0));

            this.menu.add(new MenuItem(new WrappedText(Strings.SEND), new WrappedText(Strings.selectText), 3, 0));
        }

        this.dirty = false;
    }

    /**
     * Request full refresh of the menu
     */
    protected final void refreshMenu()
    {
        // Pages 1 and 2 have no menu until commands 1 and 100500+ create them.
        if (super.page == 0)
            this.menu.refresh();

        else if (super.page == 1)
         this.contactMenu.refresh();

        else if (super.page == 2)
            this.choiceMenu.refresh();

        redraw();
    }

    /**
     * All commands handling here.
     *
     * @param menuItem Requesting item of the menu tree
     * @param cmd      Command id
     */
    public final void onCommand(Object menuItem, int cmd)
    {
        if (cmd == 0)
        {
            this.menu.closeMessage();
            this.closeRequested = true;
        }

        else if (cmd == 1)
        {
            // Contacts are reloaded each time the picker opens.
            this.contacts = ContactStore.load();

            if (this.contacts.count == 0)
            {
                // The OK button sends command 5, which only closes this message.
                this.menu.showMessage(Strings.NO_CONTACTS, Strings.okText, 5, -1, -1);
                return;
            }

            this.contactMenu = new Menu(this, Fonts.font, Strings.CONTACTS, index);

            this.contactMenu.setBackCommand(Strings.backText, 2);

            Object[] items = this.contacts.getNames();

            // Each command id holds the contact's index: the third contact gets 100502, and the
            // cmd >= 100500 branch subtracts 100500 to get back 2.
            for (int i = 0; i < this.contacts.count; i++)
                this.contactMenu.add(new MenuItem(new WrappedText((String)items[i]), new WrappedText(Strings.selectText), 100500 + i, 0));

            this.showPage(1);
        }

        else if (cmd == 4)
        {
            // Command 4 comes from page 2 items, whose label is the phone number itself.
            MenuItem item = (MenuItem)menuItem;

            String num = item.label.toString();

            this.numberField.setText(num);

            this.showPage(0);
        }

        else if (cmd == 3)
        {
            this.menu.showMessage(Strings.SENDING, -1, 5, -1, -1);

            String number = this.numberField.value.toString();

            // Send link to the number
            SmsSender.send(number, this.wapLink);

            // Fetcher gets this screen and runs on its own thread, so onCommand returns without
            // waiting for it.
            Fetcher fetcher = new Fetcher(this);

            Thread fetcherThread = new Thread(fetcher);

            fetcherThread.start();
        }

        else if (cmd == 2)
            this.showPage(0);

        else if (cmd == 5)
            this.menu.closeMessage();

        else if (cmd >= 100500)
        {
            // The element at the contact's index is cast to String[], one string per phone number.
            String[] numbers = (String[])this.contacts.getNumbers()[cmd - 100500];

            if (numbers.length == 1)
            {
                // One phone?

                this.numberField.setText(numbers[0]);

                this.showPage(0);
            }

            else
            {
                this.choiceMenu = new Menu(this, Fonts.font, Strings.CONTACTS, this.index);

                // Back sends command 1, which reloads the contacts and rebuilds the page 1 list.
                this.choiceMenu.setBackCommand(Strings.backText, 1);

                for (int i = 0; i < numbers.length; i++)
                    this.choiceMenu.add(new MenuItem(new WrappedText(numbers[i]), new WrappedText(Strings.selectText), 4, 0));

                this.showPage(2);
            }
        }
    }

    /**
     * Draw current menu.
     *
     * @param g Screen graphics
     */
    protected final void drawMenu(GraphicsContext g)
    {
        if (super.page == 0)
        {
            // Only the main menu is re-laid out when a layout is pending.
            if (this.layoutPending)
                this.menu.layout();

            this.menu.paint(g);
        }

        else if (super.page == 1)
            this.contactMenu.paint(g);

        else if (super.page == 2)
            this.choiceMenu.paint(g);
    }
}
