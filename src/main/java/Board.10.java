import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class Board {

    public static Node cursor;
    public static boolean enabled = true;
    public static simcitysocieties city;
    public static Renderer renderer;
    public static Object lock;
    public static boolean dirty;
    public static Node hoverObject, focusObject;
    public static Node cursorSprite;
    public static simcitysocieties canvas;
    public static boolean ready;
    public static Vector listeners;

    /**
     * Reads a layout node (kind 18) from the current save stream and stores it in slot 2 of the given node.
     *
     * @param node
     */
    public static void createLayout(Node node) {
        Node slot62 = deactivateCell(1, (Node) ((Node) BoardLogic.getCurrent().slots[10]).slots[1]);
        Node node2 = (Node) node.slots[1];

        Node layout=new Node(node,false,18);
        int i1=readInt(slot62);
        BoardLogic.setValue(0,i1,layout);
        int i2=readByte(slot62);
        BoardLogic.setValue(1,i2,layout);
        int i3=readInt(slot62);
        BoardLogic.setValue(2,i3,layout);
        byte i4=readByte(slot62);
        layout.state=i4;

        Node lineSpacing=new Node(17);
        for(int x1=0; x1 < 5; x1++)
        {
            int num=readShort(slot62);
            ((int[])lineSpacing.slots[5])[x1] = num;

        }
        layout.slots[1]=lineSpacing;

        Node areaSize=new Node(72);
        short areaX= readShort(slot62);
        BoardLogic.setValue(1,areaX,areaSize);
        byte type=readByte(slot62);
        areaSize.mode=type;
        short onfoc;
        if (readByte(slot62) == 0x01) {
            onfoc=1;
        }
        else {
            onfoc=0;
        }
        areaSize.flag=onfoc;

        int visi=readByte(slot62);
        BoardLogic.setValue(0,visi,areaSize);
        layout.slots[5]=areaSize;

        Node yard=new Node(117);
        if (readByte(slot62) == 0x01) {
            Node yardSize=new Node(readByte(slot62),45);
            short yardX= readShort(slot62);
            BoardLogic.setValue(4,yardX,yardSize);

            short yardY= readShort(slot62);
            BoardLogic.setValue(5,yardY,yardSize);

            byte ysice=readByte(slot62);
            yardSize.flag=ysice;

            int sliceType=readByte(slot62);
            BoardLogic.setValue(2,sliceType,yardSize);

            int sType2=readByte(slot62);
            BoardLogic.setValue(3,sType2,yardSize);

            int yardType=readByte(slot62);
            BoardLogic.setValue(1,yardType,yardSize);

            int yardBehaviour=readByte(slot62);
            BoardLogic.setValue(0,yardBehaviour,yardSize);

            yard.slots[2]=yardSize;
        }
        else {
            // no sub-node stored: skip its 10 bytes
            for (int x2 = 0; x2 < 10; x2++) {
                readByte(slot62);
            }

        }
        for (int x2 = 0; x2 < 1; x2++) {
            byte st = readByte(slot62);
            ((byte[]) yard.slots[1])[x2] = st;

        }
        byte yardSize=readByte(slot62);
        yard.mode=yardSize;
        byte yardType1=readByte(slot62);
        yard.state=yardType1;
        int byt=readByte(slot62);
        BoardLogic.setValue(1,byt,yard);
        short focus;
        if (readByte(slot62) == 0x01) {
            focus=1;
        }
        else {
            focus=0;
        }
        yard.flag=focus;
        byte bh=readByte(slot62);
        BoardLogic.setValue(0,bh,yard);
        layout.slots[3]=yard;

        Node road=new Node(node,false,103);
        Node rSlice0=new Node(159);
        int yalivebeht=0;
        for(int i=0;i<3;i++)
        {
            short slice0Data=readShort(slot62);
            (((short[])rSlice0.slots[4]))[i]=slice0Data;
            Node curSlice0SpriteContainer=null;
            for (int x4 = 0; x4 < slice0Data; x4++) {
                switch(i)
                {
                    case 0:
                        curSlice0SpriteContainer=new Node(BoardLogic.getMainBuffer(BoardLogic.getSlot16(BoardLogic.getCurrent())), 64);
                        break;
                    case 1:
                        curSlice0SpriteContainer=new Node(BoardLogic.getMainBuffer(BoardLogic.getSlot16(BoardLogic.getCurrent())), 172);
                        break;
                    case 2:
                        curSlice0SpriteContainer=new Node(BoardLogic.getMainBuffer(BoardLogic.getSlot16(BoardLogic.getCurrent())), 109);
                        break;
                }
                BoardLogic.assignChild(slot62,curSlice0SpriteContainer);

                int spriteTile=readByte(slot62);
                setLevelAt(1,spriteTile,curSlice0SpriteContainer);

                short spriteTile2=(short)readByte(slot62);
                curSlice0SpriteContainer.state=spriteTile2;

                byte spriteTile3=readByte(slot62);
                curSlice0SpriteContainer.phase=spriteTile3;

                int spriteTile4=readByte(slot62);
                setLevelAt(0,spriteTile4,curSlice0SpriteContainer);

                (((Node[][])rSlice0.slots[3]))[i][x4] = curSlice0SpriteContainer;

               linkNode(curSlice0SpriteContainer,node2);
            }
            yalivebeht+=slice0Data;
        }
        // the stream always holds 200 entries of 6 bytes; skip the unused ones
        int skipAmountSlice0=200-yalivebeht;
        if(!(yalivebeht == 200)) {
            for (int i=0;i<skipAmountSlice0; i++) {
                for (int e = 0; e < 6; e++) {
                    readByte(slot62);
                }
            }
        }
        road.slots[0]=rSlice0;

        Node rSemaphores=(Node) road.slots[0];
        Node signal=new Node(98);
        short circlox=readShort(slot62);
        short circloy=readShort(slot62);
        int box=circlox-readShort(slot62);
        int[] blls=new int[7];
        for(int i=0;i<blls.length; i++) {
            blls[i] = readShort(slot62);
        }

        BoardLogic.advanceCounter(circlox,signal);
        Node[][] lanes=(Node[][])rSemaphores.slots[3];
        Node[] lang=lanes[2];
        short locALENg2=((short[])rSemaphores.slots[4])[2];
        int iInt=0;

        for (int i=0; i < locALENg2; i++) {
            Node j=lang[i];
            for (int h = 0; h < getSecondCounter(j); h++) {
                Slot[] slot=(Slot[])signal.slots[1];
                slot[iInt].first=j;
                iInt++;
            }
        }
        lang=lanes[0];
        locALENg2=((short[])rSemaphores.slots[4])[0];
        int iInt2=0;

        for (int i=0; i < locALENg2; i++) {
            Node j=lang[i];
            for (int h = 0; h < getSecondCounter(j); h++) {
                Slot[] slot=(Slot[])signal.slots[1];
                slot[iInt2].second=j;
                iInt2++;
            }
        }
        int iInt3=0;
        for (int i=0; i < 7; i++) {
            for (int h=0;h<blls[i];h++)
            {
                Slot[] slot=(Slot[])signal.slots[1];
                Slot slote=slot[iInt3];
                byte a;
                byte be=(byte)i;
                switch(be)
                {
                    case 0:
                        a=-92;
                        break;
                    case 1:
                        a=-70;
                        break;
                    case 2:
                        a=-38;
                        break;
                    case 3:
                        a=0;
                        break;
                    case 4:
                        a=38;
                        break;
                    case 5:
                        a=71;
                        break;
                    case 6:
                        a=93;
                        break;
                    default:
                        a=-1;
                        break;
                }
                slote.type=a;
                iInt3++;

                boolean slotContainsBackground;
                if (slote.first != null) {
                    slotContainsBackground = true;
                }
                else {
                    slotContainsBackground = false;
                }
                if (slotContainsBackground == false) {
                    clampToThree(slote);
                }
                if (!(slote.second != null)) {
                    clampToTwo(slote);
                }

            }
        }
        // flag the last entries, counted from the end
        for(int u = 0; u < circloy; u++)
        {
            int i = (getSecondCounter(signal) - u) - 1;
            Slot[] j=(Slot[])signal.slots[1];
            Slot ja=j[i];
            if(ja.first != null)
            {
                BoardLogic.setBit(24,true,ja.node);
            }
        }

        for(int u = 0; u < box; u++)
        {
            int i = (getSecondCounter(signal) - u) - 1;
            Slot[] j=(Slot[])signal.slots[1];
            Slot ja=j[i];
            BoardLogic.setBit(28,true, ja.node);
        }

        BoardLogic.setRefreshed(true,signal);

        road.slots[1]=signal;
        layout.slots[2]=road;
        node.slots[2]=layout;

    }

    /**
     * Writes the given node to the output node, in the format chosen by the node's kind.
     * @param node the output
     * @param slot62 the node to write
     */
    public static void writeNode(Node node,Node slot62) {
        switch(slot62.kind)
        {
            case 18:
                BoardLogic.writeInt(BoardLogic.getValue(0,slot62), node);
                BoardLogic.writeByte((byte)BoardLogic.getValue(1,slot62), node);
                BoardLogic.writeInt(BoardLogic.getValue(2,slot62), node);
                BoardLogic.writeByte((byte)slot62.state, node);

                writeNode(node,(Node)slot62.slots[1]);
                writeNode(node,(Node)slot62.slots[5]);
                writeNode(node,(Node)slot62.slots[3]);
                writeNode(node,(Node)slot62.slots[2]);
                break;
            case 17:
                for(int x23 = 0; x23 < 5; x23++)
                {
                    writeShort((short) ((int[]) slot62.slots[5])[x23], node);
                }
                break;
            case 31:
                if(1!=BoardLogic.getValue(1,slot62))
                {
                    BoardLogic.setValue(1,1,slot62);
                }
                seekStream(0,slot62);
                int conditionalValue;
                if(hasExtra(slot62))
                {
                    conditionalValue=1;
                }
                else
                {
                    conditionalValue=0;
                }
                BoardLogic.writeByte((byte)conditionalValue, node);

                BoardLogic.appendBytes((byte[])slot62.slots[1],BoardLogic.getValue(0,slot62), node);
                slot62.flag=0;


                break;
            case 65:
                BoardLogic.writeByte((byte)slot62.flag, node);
                BoardLogic.writeByte((byte)slot62.mode, node);
                break;
            case 117:
                int slot6;
                if(( (Node)slot62.slots[2]) != null)
                {
                    slot6=1;
                }
                else
                {
                    slot6=0;
                }
                int itr6=slot6;
                if(slot6!=0){

                    BoardLogic.writeByte((byte)1, node);

                }
                else
                {
                    BoardLogic.writeByte((byte)0, node);
                }
                if(itr6!=0)
                {
                    Node t=(Node)slot62.slots[2];
                    writeNode(node,t);

                }
                else
                {
                    for(int x2 = 0; x2<10; x2++)
                    {
                        BoardLogic.writeByte((byte)0, node);
                    }
                }
                for(int x2 = 0; x2<1; x2++)
                {
                    BoardLogic.writeByte(((byte[])slot62.slots[1])[x2], node);

                }
                BoardLogic.writeByte((byte)slot62.mode,node);
                BoardLogic.writeByte((byte)slot62.state,node);
                BoardLogic.writeByte((byte)BoardLogic.getValue(1,slot62),node);
                if(slot62.flag!=0)
                {
                    BoardLogic.writeByte((byte)1, node);
                }
                else
                {
                    BoardLogic.writeByte((byte)0, node);
                }
                BoardLogic.writeByte((byte)BoardLogic.getValue(0,slot62),node);
                break;

            case 45:
                BoardLogic.writeByte((byte)slot62.mode, node);
                writeShort((short)BoardLogic.getValue(4,slot62), node);
                writeShort((short)BoardLogic.getValue(5,slot62), node);
                BoardLogic.writeByte((byte)slot62.flag, node);
                BoardLogic.writeByte((byte)BoardLogic.getValue(2,slot62), node);
                BoardLogic.writeByte((byte)BoardLogic.getValue(3,slot62), node);
                BoardLogic.writeByte((byte)BoardLogic.getValue(1,slot62), node);
                BoardLogic.writeByte((byte)BoardLogic.getValue(0,slot62), node);
                break;
            case 72:
                writeShort((short)BoardLogic.getValue(1,slot62), node);
                BoardLogic.writeByte((byte)slot62.mode, node);
                if(slot62.flag != 0)
                {
                    BoardLogic.writeByte((byte)1, node);
                }
                else
                {
                    BoardLogic.writeByte((byte)0, node);
                }
                BoardLogic.writeByte((byte)BoardLogic.getValue(0,slot62), node);
                break;
            case 158:
                BoardLogic.writeByte((byte)slot62.flag, node);
                BoardLogic.writeByte((byte)slot62.mode, node);
                break;
            case 98:
                writeShort((short)BoardLogic.getValue(3,slot62), node);
                writeShort((short)((int[])slot62.slots[3])[2], node);
                writeShort((short)((int[])slot62.slots[3])[3], node);
                // count of entries per type code 0..6
                for(int x1=0; x1 < 7; x1++)
                {
                    int velocity=0;
                    for(int r=0;r<BoardLogic.getValue(3,slot62);r++)
                    {
                        Slot[] ty=(Slot[])slot62.slots[1];
                        byte boioi=(byte)x1;
                        Slot yadyad=ty[r];
                        byte my=BoardLogic.getItemByte(yadyad.type);
                        if(my==boioi) {


                            velocity++;
                        }
                    }
                    writeShort((short)velocity, node);
                }
                break;
            case 103:
                Node slot66=(Node)slot62.slots[0];
                writeNode(node,slot66);
                writeNode(node,(Node)slot62.slots[1]);
                break;
            case 162:
                if(slot62.flag != 0)
                {
                    Node current=getHeaderBlock(BoardLogic.getCurrent());
                    if(BoardLogic.isActive(current))
                    {
                        BoardLogic.writeByte((byte)1, node);
                    }
                    else
                    {
                        BoardLogic.writeByte((byte)0, node);
                    }
                    if(BoardLogic.isVisible(current))
                    {
                        BoardLogic.writeByte((byte)1, node);

                    }
                    else
                    {
                        BoardLogic.writeByte((byte)0, node);
                    }
                    Object o=null;
                    BoardLogic.writeInt(3, node);
                    BoardLogic.writeByte((byte)1,node);
                    slot62.flag=0;
                    BoardLogic.commit(true,node);
                }
                break;
            case 159:
                int max=0;
                for(byte i2 = 0; i2<3; i2++)
                {
                    short lan= ((short[])slot62.slots[4])[i2];
                    int live=0;
                    for(int i5=0;i5<lan;i5++)
                    {
                        Node[][] or=(Node[][])slot62.slots[3];
                        Node[] hp=or[i2];
                        Node j=hp[i5];
                        if((byte)j.phase!=3)
                        {
                            live++;
                        }
                    }
                    writeShort((short)live, node);
                    int writeLanes=0;
                    for(int i5=0;i5<((short[])slot62.slots[4])[i2];i5++)
                    {
                        Node[][] ove=(Node[][])slot62.slots[3];
                        Node[] heu=ove[i2];
                        Node isgiHQ=heu[i5];
                        if((byte)isgiHQ.phase!=3)
                        {
                            writeNode(node,isgiHQ);
                            writeLanes++;
                        }
                    }
                    max=max+writeLanes;

                }
                // pad up to 200 entries of 6 bytes
                for(int r=0; r < 200-max; r++)
                {
                    for(int x3=0; x3 < 6; x3++)
                    {
                        BoardLogic.writeByte((byte)0, node);
                    }
                }
                break;
            default:
                BoardLogic.writeByte((byte)slot62.flag, node);
                BoardLogic.writeByte((byte)slot62.mode, node);
                BoardLogic.writeByte((byte)BoardLogic.getAltValue(1,slot62), node);
                BoardLogic.writeByte((byte)slot62.state, node);
                BoardLogic.writeByte((byte)slot62.phase, node);
                BoardLogic.writeByte((byte)BoardLogic.getAltValue(0,slot62), node);
                break;

        }

    }


    /**
     * Reads one object from the stream. A leading word of 0 introduces a new object of the given
     * (or stored) type code, 1 stands for null, and any other value refers to an object read before.
     * @param system the type code used when it is not read from the stream
     * @param input whether the type code is read from the stream
     * @param dit
     * @param node the stream
     * @return the object read
     */
    public static Object readNode(byte system,boolean input, boolean dit, Node node) {
        Object obj = null;
        short rspex=BoardLogic.getWordValue(node);
        if(rspex==0)
        {
            byte iCandidateCellX=system;
            if (input)
            {
                iCandidateCellX=readByte(node);
            }
            int m_sequence=BoardLogic.getValue(2,node);
            BoardLogic.setValue(2, m_sequence+1,node);
            Object[] Reader=(Object[])node.slots[5];
            Object returnValue=null;
            switch(iCandidateCellX)
            {
                case -6:
                    returnValue=new Integer(BoardLogic.readInt(node));
                    break;
                case -4:
                    short p=BoardLogic.getWordValue(node);
                    returnValue=new Short(p);
                    break;
                case -3:
                    byte p2=readByte(node);
                    returnValue=new Byte(p2);
                    break;
                case -2:
                    boolean ty=hasValue(node);
                    returnValue=new Boolean(ty);
                    break;
                case 1:
                    returnValue=new Node(5);
                    Node node7=(Node)returnValue;
                    rewriteInstruction(node,node7);
                    break;
                case 2:
                    // rebuilds an image file in memory from the stored parts
                    ImageNode m_suggestedImage=new ImageNode();

                    returnValue=m_suggestedImage;
                    ImageNode sprite=(ImageNode)returnValue;

                    int ticks=BoardLogic.readInt(node);
                    int spritewise=ticks;
                    short tileslice=BoardLogic.getWordValue(node);
                    short firstData=BoardLogic.getWordValue(node);
                    hasValue(node);

                    int bitb=33;
                    int masterLength=tileslice*3;
                    if(tileslice>0)
                    {
                        masterLength=masterLength+12;
                        bitb=33+masterLength;
                    }
                    if(firstData>0)
                    {
                        bitb=bitb+firstData+12;
                        spritewise=ticks-(firstData+4);
                    }

                    byte[] ceNo=new byte[bitb+(4+spritewise-21+10+4)];

                    int byteArrPos=BoardLogic.writeBytes(node,17,ceNo,BoardLogic.encodeString("",ceNo,0))+masterLength;

                    if(firstData > 0)
                    {
                        ceNo[byteArrPos++]=0x0;
                        ceNo[byteArrPos++]=0x0;
                        ceNo[byteArrPos++]=(byte)(firstData>>>8);
                        ceNo[byteArrPos++]=(byte)(firstData & 0xff);

                        byteArrPos=BoardLogic.writeBytes(node,firstData+4,ceNo,BoardLogic.encodeString("",ceNo,byteArrPos));
                    }
                    BoardLogic.encodeString("",ceNo,
                            BoardLogic.writeBytes(node,spritewise-21,ceNo,BoardLogic.encodeString("",ceNo,BoardLogic.writeBytes(node,4,ceNo,byteArrPos))));
                    byte[] returned=(byte[])readNode((byte)3,false,false,node);
                    int firstlength=returned.length-4;
                    ceNo[33]=0x0;
                    ceNo[34]=0x0;
                    ceNo[35]=(byte)(firstlength>>>8);
                    ceNo[36]=(byte)(firstlength & 0xff);

                    BoardLogic.encodeString("",ceNo,37);
                    System.arraycopy(returned,0,ceNo,41,returned.length);

                    Image image=Image.createImage(ceNo,0,ceNo.length);

                    sprite.width=(short)image.getWidth();
                    sprite.height=(short)image.getHeight();
                    sprite.image=image;

                    break;
                case 3:
                    int size=BoardLogic.getWordValue(node)*3;

                    int dataLqq=4;


                    byte[] bi=BoardLogic.readBytes(size+dataLqq,node);

                    returnValue=bi;
                    break;
                case 4:
                    Frame aifwae=new Frame(4);
                    aifwae.data=(short[])readNode((byte)5,false,false,node);

                    int streamLocation=BoardLogic.readInt(node);

                    short[] k=new short[streamLocation];
                    short w=BoardLogic.getWordValue(node);
                    k[0]=w;
                    aifwae.values=k;
                    returnValue=aifwae;
                    break;
                case 5:
                    int sizyy=BoardLogic.getWordValue(node);
                    int intSizyyi32=sizyy<<3;
                    short[] daty=new short[intSizyyi32];
                    for(int i2=0;i2<intSizyyi32;i2++)
                    {
                        short i=readVarInt(node);
                        daty[i2]=i;
                    }
                    returnValue=daty;
                    break;
                case 6:
                    Node kipe=new Node(53);
                    returnValue=kipe;
                    rewriteInstruction(node,kipe);
                    break;
                case 7:
                    Node m_aifLang=new Node(40);
                    returnValue=m_aifLang;
                    rewriteInstruction(node,m_aifLang);
                    break;
                case 8:
                    Node organised=new Node(26);
                    returnValue=organised;
                    rewriteInstruction(node,organised);
                    break;
                case 9:
                    Node node3=new Node(78);
                    returnValue=node3;
                    rewriteInstruction(node,node3);
                    break;
                case 10:
                    Node node2=new Node(4);
                    returnValue=node2;
                    rewriteInstruction(node,node2);
                    break;
                case 11:
                    Node unrenderable=new Node(149);
                    returnValue=unrenderable;
                    rewriteInstruction(node,unrenderable);
                    break;
                case 12:
                    Table zan=new Table();
                    returnValue=zan;
                    Table slit=(Table)returnValue;
                    Object gId=readNode((byte)5,false,false,node);
                    slit.shorts=(short[])gId;
                    slit.layout=(Layout)readNode((byte)-22,true,false,node);
                    break;

                case 13:
                    Frame hu=new Frame(3);
                    returnValue=hu;
                    Frame iktr=(Frame)returnValue;
                    if (iktr.kind == 3) {
                        BoardLogic.initDecodeTables(node,iktr);
                    }
                    else {
                        BoardLogic.loadHeader(node,iktr);
                    }
                    break;
                case 14:
                    Node nodey=new Node(168);
                    returnValue=nodey;
                    rewriteInstruction(node,nodey);
                    break;
                case 15:
                    Node dr=new Node(127);
                    returnValue=dr;
                    rewriteInstruction(node,dr);
                    break;
                case 16:
                    Node l=new Node(10);
                    returnValue=l;
                    rewriteInstruction(node,l);
                    break;
                case 17:
                    Frame edt=new Frame(1);
                    returnValue=edt;
                    Frame emptyP=(Frame)returnValue;
                    if(emptyP.kind==3)
                    {
                        BoardLogic.initDecodeTables(node,emptyP);
                    }
                    else
                    {
                        BoardLogic.loadHeader(node,emptyP);
                    }
                    break;
                case 18:
                    int sizyyy=BoardLogic.readInt(node);
                    Object i2e=BoardLogic.readBytes(sizyyy,node);
                    returnValue=i2e;
                    break;

            }
            Reader[m_sequence]=returnValue;
            obj = Reader[m_sequence];
        }
        else if(rspex==1)
        {
            obj=null;
        }
        else
        {
            // reference to an object read before: look it up in the attached tables first, then in this one
            rspex=(short)(rspex-2);
            int l=BoardLogic.getValue(5,node);
            for(int e=0;e<l;e++)
            {
                Node node2 = ((Node[])node.slots[3])[e];
                if(node2 !=null)
                {
                    int h=BoardLogic.getValue(3,node2);
                    if(rspex < h)
                    {
                        obj=((Object[]) node2.slots[4])[rspex];
                        return obj;
                    }
                    rspex=(short)(rspex-h);
                }
            }
            int k=BoardLogic.getValue(4,node);
            if(rspex<k)
            {
                obj=((Object[]) node.slots[5])[rspex];
            }

        }
        return (Object) obj;
    }

    /**
     * Refreshes the display for the given node: kind 9 only marks it and hides its first slot,
     * otherwise either the tile list or the selected item's details are shown.
     * @param node
     */
    public static void updateLayout(Node node) {
        if(node.kind == 9)
        {
            node.flag=1;
            Node slice=(Node)node.slots[0];
            setEnabled(false,slice);
        }
        else
        {
            Node cell = BoardLogic.getDefaultChild(node);


            node.phase=0;


            if(isEmpty(node) == true)
            {
                Node tiler=(Node)node.slots[6];
                node.slots[4]=(Node)tiler.slots[2];
                byte res=BoardLogic.getKindCode(tiler);
                Node slot5=BoardLogic.getSlot24(BoardLogic.getCurrent());

                int[] y=(int[])slot5.slots[9];
                int word=y[res];

                Node cb=(Node)node.slots[4];
                Node b=BoardLogic.getMainBuffer(BoardLogic.getSlot16(BoardLogic.getCurrent()));

                boolean active=false;
                Node pr=(Node)cell.slots[18];
                if(containsNode(pr))
                {
                    active=true;
                }

                Node[] tgh=(Node[])cell.slots[24];
                for(int r=0;r<getCountAt(2,cell);r++)
                {
                    tgh[r]=null;
                }
                cell.slots[24]=null;

                setCountAt(2,0,cell);
                int tileCount=BoardLogic.getValue(1,cb);
                setCountAt(2,tileCount,cell);

                int count=getCountAt(2,cell);
                cell.slots[24]=new Node[count];

                int re=count;
                for(int e=0;e<re;e++)
                {

                    Node out=new Node(BoardLogic.getBySlot(((short[])cb.slots[1])[e],b),10);
                    Node[] fohi=(Node[])cell.slots[24];
                    fohi[e]=out;
                }

                Node gbn=(Node)cell.slots[18];
                Node jk=(Node)cell.slots[19];
                initSlots((Node[])cell.slots[24],count,gbn,16,jk);

                BoardLogic.unsetFlag(word,(Node)cell.slots[18]);

                Node sliceP=(Node)cell.slots[18];
                setEnabled(true,sliceP);
                if(active==true)
                {
                    Node pr2=(Node)cell.slots[18];
                    BoardLogic.detachNode(pr2);
                }
                Node up=(Node)node.slots[4];
                Node upd=(Node)cell.slots[18];
                int sel=getScoreAt(2,upd);
                short[] skr=(short[])up.slots[1];
                setFirst(skr[sel],tiler);
                pickNextSlot(getFirstValue(tiler),node);
            }
            else
            {
                Node displayBlock=(Node)node.slots[5];
                short board=BoardLogic.getX(displayBlock);
                Node b=BoardLogic.getMainBuffer(BoardLogic.getSlot16(BoardLogic.getCurrent()));

                if(hasFlag2(displayBlock)==true)
                {
                    BoardLogic.applyFrameState(11,(Node)cell.slots[13]);
                }
                else
                {
                    if(hasFlag1(displayBlock)==true)
                    {
                        BoardLogic.applyFrameState(12,(Node)cell.slots[13]);
                    }
                    else
                    {
                        BoardLogic.applyFrameState(9,(Node)cell.slots[13]);
                    }
                }
                updateCategory(board,cell);
                Node borray=new Node(BoardLogic.getBySlot(board,b),10);
                BoardLogic.attachChild(borray,(Node)cell.slots[19]);
                Node sliceSo=(Node)cell.slots[28];

                setEnabled(false,sliceSo);

                int itemPos1=getSecondCounter(displayBlock);
                if(hasFlag1(displayBlock)==true)
                {
                    itemPos1=BoardLogic.getAltValue(2,displayBlock);
                }

                int itemPos2=BoardLogic.getHeightOf(displayBlock);

                Node[] addedBoardManager=(Node[])cell.slots[26];

                Node newBoardHeader=addedBoardManager[2];
                Node emptyBuffer=addedBoardManager[3];
                Node Score=addedBoardManager[4];

                Node b1=new Node(itemPos1,10);
                BoardLogic.attachNode(b1,newBoardHeader);
                updateAlign(newBoardHeader);

                Node b2=new Node(itemPos2,10);
                BoardLogic.attachNode(b2,Score);
                updateAlign(Score);


                Node ProgressGrid=(Node)cell.slots[20];
                short wb1=BoardLogic.getWidthValue(ProgressGrid);

                short wb2=BoardLogic.getWidthValue(newBoardHeader);
                short wb3=BoardLogic.getWidthValue(Score);

                short widest=(wb2>wb3)?wb2:wb3;
                Node boardView=(Node)cell.slots[20];

                // centre the two labels in the space left of the grid's right edge
                short hei=(short)(getSize(boardView)+wb1-widest);


                Node pashp=(Node)cell.slots[20];
                BoardLogic.setExtent(widest,getY((Node)cell.slots[20]),pashp);


                Node piro=(Node)cell.slots[20];
                BoardLogic.setPosition(hei,getFlags((Node)cell.slots[20]),piro);


                BoardLogic.setPosition((short)(hei+(widest-BoardLogic.getWidthValue(newBoardHeader))/2),getFlags(newBoardHeader),newBoardHeader);

                BoardLogic.setPosition((short)(hei+(widest-BoardLogic.getWidthValue(Score))/2),getFlags(Score),Score);


                setEnabled(false,emptyBuffer);
                setEnabled(true,newBoardHeader);
                setEnabled(true,Score);

                Node k=(Node)cell.slots[20];
                setEnabled(true,k);

                Node out=new Node(lookupItem(board,b),10);

                BoardLogic.placeItem(out,cell);
                short newboi=-1;
                short[] newb=(short[])node.slots[3];
                newb[0]=newboi;
            }
        }
    }

}
