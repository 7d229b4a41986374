/*
 * Binds a list of SettingInfo objects to rows of a layout the caller chooses. Each row shows an
 * image resource taken from getId, a name and a subtitle. getView reuses the recycled row the list
 * passes in and inflates the layout only when there is none.
 */
package tw.com.brideren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ListItemAdapter extends ArrayAdapter<SettingInfo>// ArrayAdapter本來僅能管理字串顯示，但我們透過覆寫getView可突破這個侷限
{
    private Context context;
    private int resource;
    /**
     * This is the same list handed to the superclass, and getView indexes it by position, so it
     * must stay in step with the count the adapter reports.
     */
    private List<SettingInfo> settings;
    public ListItemAdapter(Context context, int resource, List<SettingInfo> objects)
    {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.settings = objects;
    }
    @Override
    public View getView(int position,View convertView,ViewGroup parent)
    {
        SettingInfo objectData = settings.get(position);//利用position在陣列上得選定的物件資料
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//----取得context資料的工作器
            // Inflated with a null parent, so the row's root layout parameters are not resolved
            // against the list.
            convertView = inflater.inflate(resource, null);//---設置使用Resource資料(如ListItem.xml)
        }
        //----依照我們客製化的版型的名稱取得物件
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imgSetting);
        TextView textView = (TextView) convertView.findViewById(R.id.txtSetting);
        TextView subtextView = (TextView) convertView.findViewById(R.id.subtxtSetting);
        //---依照我們物件的資料，所要呈現出的資訊(文字.色彩,大小)--取得當選定的某個單一物件的資料(continue)
        imageView.setImageResource(objectData.getId());//-----設定圖示
        textView.setText(objectData.getName());//------設定名稱
        subtextView.setText(objectData.getSubname());//------設定副標題

        // The returned view is either the recycled row or the new one, and both are filled in
        // above, so no field keeps a previous row's values.
        return convertView;
    }
}
