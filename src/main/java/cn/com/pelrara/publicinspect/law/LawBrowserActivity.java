/*
 * Shows the names of the law items under a chosen category as pages of a book that turn with a
 * page-curl gesture, and slides a picker panel in and out when the menu key is pressed. onCreate
 * reads the chosen LawItemBO from the intent and loads its child items. It writes their names one
 * per line in GBK to a cache file on the sdcard, then lets BookPageFactory open that same file and
 * paint pages into two off-screen bitmaps. PageWidget shows those bitmaps and runs the curl, and
 * the touch listener decides which page goes on the back bitmap before each drag. PageDAO keeps a
 * separate in-memory list of the same names with a bounded page cursor.
 */
package cn.com.pelrara.publicinspect.law;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import cn.com.pelrara.publicinspect.BaseActivity;
import cn.com.pelrara.publicinspect.R;
import cn.com.pelrara.publicinspect.widget.MenuHorizontalScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 法律法规分类浏览页面
 */
@SuppressLint("WrongCall")
public class LawBrowserActivity extends BaseActivity {
   
    private ViewGroup rootView = null;
    private LawLocalDAO lawLocalDAO = null;
    MenuHorizontalScrollView menuScrollView = null;
    private List<LawItemBO> lawItemList = null;
    private PageDAO pageDAO = null;
    private Button pickButton = null;
    private LawItemBO currentLawItem = null;
    private String bookContent = null;
    /**
     * Intent extra key under which callers put the Serializable LawItemBO whose children are
     * shown.
     */
    public static final String LAW_ITEM = "law_item";
    ViewGroup contentView = null;
    ViewGroup pickView = null;
    ViewGroup menuView = null;
    private PageWidget pageWidget = null;
    
    /**
     * Relative path where loadLawItems writes the item names and from which BookPageFactory later
     * reads them, so both steps depend on this one value.
     */
    private final String bookCachePath="sdcard/publicinspect/cache/book_cache.txt";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lawLocalDAO = new LawLocalDAO();
        rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.law_browser, null);
        pickView = (ViewGroup) rootView.findViewById(R.id.law_browser_pick_view);
        menuView = (ViewGroup) rootView.findViewById(R.id.law_browser_menu);
        pickView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                hidePicker();
            }
        });
        contentView = (ViewGroup) rootView.findViewById(R.id.law_browser_content_view);
        // Must run before initPageView, because that method opens the cache file this call writes.
        loadLawItems();
        // initPageView calls requestWindowFeature, which Android accepts only before
        // setContentView, so these two lines must stay in this order.
        initPageView(contentView);
        setContentView(rootView);
    }
    
    private void loadLawItems() {
        Intent intent = getIntent();
        if (intent != null) {
            // getExtras() is dereferenced directly, so a non-null intent is expected to carry the
            // LAW_ITEM extra.
            currentLawItem = (LawItemBO) intent.getExtras().get(LAW_ITEM);
            lawItemList = lawLocalDAO.getLawDicItemList(currentLawItem);
            // 将条目名称逐行写入缓存文件
            String content="";
            FileOutputStream fOut=null;   
          try {   
              File cacheFile = new File(bookCachePath);
              // Creates the cache directory when it is absent, so the FileOutputStream below can
              // create the file.
              cacheFile.getParentFile().mkdirs();
              fOut = new FileOutputStream(cacheFile);   
              // The file is written as GBK, so whatever reads it has to decode GBK for the names
              // to come back unchanged.
              OutputStreamWriter osw = new OutputStreamWriter(fOut, "GBK");   
              for(LawItemBO lawItem:lawItemList){
                  // content collects the same text that goes to the file, so bookContent matches
                  // what was written up to any failure.
                  content=content+lawItem.getName()+"\n";
                  osw.write(lawItem.getName()+"\n");   
              }
              // Pushes the writer's buffered characters into fOut before the finally block closes
              // only the underlying stream; without it those characters would not reach the file.
              osw.flush();
          } catch (Exception e) {   
              e.printStackTrace();
          } finally {   
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }   
          }
            this.bookContent=content;
            // Built only once; a later call keeps the first PageDAO and its cursor.
            if (pageDAO == null) {
                pageDAO = new PageDAO(lawItemList);
            }
        }
    }
    
    private void initPageView(ViewGroup content) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen, so the page area matches the display size measured next.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display mDisplay = getWindowManager().getDefaultDisplay(); 
        // Kept in public static fields so the display size can be read without a reference to this
        // activity.
        DISPLAY_WIDTH = mDisplay.getWidth();
        DISPLAY_HEIGHT = mDisplay.getHeight();
     
        int w = DISPLAY_WIDTH, h = DISPLAY_HEIGHT;
        pageWidget = new PageWidget(this) ;
        content.addView(pageWidget);
        // Two full-screen bitmaps: the front one holds the page being shown, and the back one
        // receives the page the curl reveals.
        frontBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        backBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        frontCanvas = new Canvas(frontBitmap);
        backCanvas = new Canvas(backBitmap);
        bookPageFactory= new BookPageFactory(w, h);
        bookPageFactory.setBgBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bg));
        try {
            // Opens the file written by loadLawItems and paints the first page onto the front
            // bitmap.
            bookPageFactory.openbook(bookCachePath);
            bookPageFactory.onDraw(frontCanvas);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "电子书不存在,请将《1.txt》放在sdcard根目录下", Toast.LENGTH_SHORT).show();
        }
        
        pageWidget.setBitmaps(frontBitmap, frontBitmap);
        
        pageWidget.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                 boolean ret=false;
                 if (v == pageWidget) {
                     // Pages are prepared only on ACTION_DOWN; MOVE and UP events go straight to
                     // doTouchEvent below.
                     if (event.getAction() == MotionEvent.ACTION_DOWN) {
                         pageWidget.abortAnimation();
                         pageWidget.calcCornerXY(event.getX(), event.getY());
                         
                         // Repaints the current page onto the front bitmap before the factory
                         // moves, so the front still shows the page being left.
                         bookPageFactory.onDraw(frontCanvas);
                         if (pageWidget.DragToRight()) {
                             try {
                                 bookPageFactory.prePage();
                             } catch (IOException e) {
                                 e.printStackTrace();
                             }
                             if (bookPageFactory.isfirstPage()) return false;
                             bookPageFactory.onDraw(backCanvas);
                         } else {  
                             try {
                                 bookPageFactory.nextPage();
                             } catch (IOException e) {
                                 e.printStackTrace();
                             }
                             if (bookPageFactory.islastPage()) return false;
                             bookPageFactory.onDraw(backCanvas);
                         }
                         // From here the front bitmap holds the current page and the back bitmap
                         // holds the page being turned to.
                         pageWidget.setBitmaps(frontBitmap, backBitmap);
                     }
                     // Every event on this view, including the DOWN just prepared, is passed to
                     // PageWidget, and its result tells Android whether the event was consumed.
                     ret = pageWidget.doTouchEvent(event);
                     return ret;
                 }
                 return false;
            }
        });
    }
    
    /**
     * Holds the item names as one-name pages with a cursor that prePage and nextPage keep within 0
     * to size-1, showing a toast when a move would cross either end.
     */
    public class PageDAO{
        private List<LawItemBO> lawItems = null;
        private ArrayList<String> pages = new ArrayList<String>();
        private final int pageSize = 200;
        private int currentPage = 0;
        
        public PageDAO(List<LawItemBO> lawItems){
            this.lawItems = lawItems;
            this.buildPageList();
        }
        
        public void prePage(){
            if(currentPage > 0) currentPage--;
            else makeToast("已经是第一页");
        }
        
        public void nextPage() {
          // For an empty list size()-1 is -1, so the cursor stays at 0 and the last-page toast is
          // shown.
          if(currentPage < pages.size()-1) currentPage++;
          else makeToast("已经是最后一页");
        }
        
        private void buildPageList() {
            for (LawItemBO lawItem : lawItems) {
                String pageItem = lawItem.getName();
                pages.add(pageItem);
            }
        }

        public String getCurPage() {
            // Returns an empty string instead of failing when the cursor is past the end, e.g.
            // cursor 0 on an empty list.
            return currentPage < pages.size() ? pages.get(currentPage) : "";
        }

        public String getPage(int pageIndex) {
            // Out-of-range indexes such as -1 or size() give null here, unlike getCurPage, which
            // gives an empty string.
            return pageIndex >= 0 && pageIndex < pages.size() ? pages.get(pageIndex) : null;
        }
        
        /**
         * Returns the first page whose text contains lawName as a substring; with no match it
         * returns 0, the same as a match on the first page, so callers cannot tell the two apart.
         */
        public int getIndex(String lawName) {
            for (int i = 0; i < pages.size(); i++) {
                if (pages.get(i).contains(lawName)) {
                    return i;
                }
            }
            return 0;
        }

        /**
         * Stores the index as given, with no range check.
         */
        public void setCurPos(int currentPage) {
            this.currentPage = currentPage;
        }
    }
    
    @Override
    public void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Plays pick_out on view and makes toShow visible only when that animation ends.
     */
    private void animateOutAndShow(final ViewGroup view, final ViewGroup toShow) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pick_out);
        view.startAnimation(animation);
        animation.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                toShow.setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * Plays pick_in on view and sets toHide to GONE only when that animation ends.
     */
    private void animateInAndHide(final ViewGroup view, final ViewGroup toHide) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pick_in);
        view.startAnimation(animation);
        animation.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                toHide.setVisibility(View.GONE);
            }
        });
    }
    
    private void showPicker() {
        // The picker becomes visible at once; the end-of-animation callback sets VISIBLE again,
        // which changes nothing.
        animateOutAndShow(menuView, pickView);
        pickView.setVisibility(View.VISIBLE);
    }
    
    private void hidePicker() {
        // pickView is hidden at once, and the callback sets GONE again when the menu animation
        // finishes.
        animateInAndHide(menuView, pickView);
        pickView.setVisibility(View.GONE);
        
    }

    /**
     * Shared by initPageView and the touch listener; the two canvases draw into these two bitmaps.
     */
    Bitmap frontBitmap,backBitmap;
    Canvas frontCanvas, backCanvas;
    BookPageFactory bookPageFactory;
    /**
     * Set in initPageView from the default display.
     */
    public static int DISPLAY_WIDTH;
    public static int DISPLAY_HEIGHT;
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        this.showPicker();
        return false;
    }
}
