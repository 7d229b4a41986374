/*
 * Binds RecordBO records to list rows. The first text is getSec, a colon, then getRName; the
 * second text is getTTime. A recycled row is reused when the list passes one, and the layout is
 * inflated only when it does not.
 */
package tw.com.brideren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import nortador.bo.RecordBO;

import java.util.List;

public class ReminderAdapter extends ArrayAdapter<RecordBO>
{
    private Context context;
    private int resource;
    /**
     * Also handed to the superclass; getView reads it by position, so both must describe the same
     * items.
     */
    private List<RecordBO> recoderBOs;
    public ReminderAdapter(Context context, int resource, List<RecordBO> objects)
    {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.recoderBOs = objects;
    }
    @Override
    public View getView(int position,View convertView,ViewGroup parent)
    {
        RecordBO objectData = recoderBOs.get(position);//利用position在陣列上得選定的物件資料
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);//----取得context資料的工作器
            // Inflated with a null parent, so the row's root layout parameters are not resolved
            // against the list.
            convertView = inflater.inflate(resource, null);//---設置使用Resource資料(如ListItem.xml)
        }
        //----依照我們客製化的版型的名稱取得物件
        TextView textView = (TextView) convertView.findViewById(R.id.txtName);
        // Both texts are set on every call, which overwrites whatever a recycled row showed
        // before.
        TextView subtextView = (TextView) convertView.findViewById(R.id.txtCount);
        //---依照我們物件的資料，所要呈現出的資訊(文字.色彩,大小)--取得當選定的某個單一物件的資料(continue)
        textView.setText(objectData.getSec()+":"+objectData.getRName());//------設定名稱
        subtextView.setText(objectData.getTTime());//------設定時間

        return convertView;
    }
}
